/*
 * Checks that level progress survives a save and reload: a completion, a puzzle's found
 * differences and its lives are saved, the saved text is checked, and initialization runs again to
 * read them back. A second test checks that a restart returns to the last saved differences.
 */
package app.game.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.account.task.Achievement;
import app.game.spotdiff.SpotDiffPuzzle;
import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.core.FileStorage;
import com.melsaro.v1.core.Application;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The v1 program's levels, loaded as its initializer loads them (lvls.dat, then prog.dat). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LevelProgressTest {

    private LevelManager levels;

    @Before
    public void setUp() throws Exception {
        // Each test starts from levels loaded by initialization.
        AppCore.getConfig().finishInitialization();
        levels = LevelManager.getInstance();
    }

    @Test
    public void progressIsSavedAndReadBackOnTheNextLoad() throws Exception {
        Achievement first = levels.getLevel(0);
        first.setEarnedPoints(1);
        levels.onLevelCompleted(first);
        SpotDiffPuzzle second = (SpotDiffPuzzle) levels.getLevel(1);
        second.markDiffFound("d1");
        second.markDiffFound("d3");
        second.setRemainingLives(3);
        levels.onSave();
        // The found differences are stored as one comma-joined string, hence the exact fragment
        // match.
        assertTrue(FileStorage.read("prog.dat", false).contains("\"foundDiffs\":\"d1,d3\""));

        // Initializing again reloads the levels from the saved files, so the checks below read
        // what was stored.
        AppCore.getConfig().finishInitialization();
        assertTrue(levels.isCompleted(levels.getLevel(0)));
        SpotDiffPuzzle loaded = (SpotDiffPuzzle) levels.getLevel(1);
        assertEquals(Arrays.asList("d1", "d3"), loaded.getFoundDiffs());
        assertEquals(3, loaded.getRemainingLives());
        // An untouched level reads back 5 lives, unaffected by the 3 set on level 1.
        assertEquals(5, ((SpotDiffPuzzle) levels.getLevel(2)).getRemainingLives());
    }

    @Test
    public void aRestartGoesBackToTheSavedDiffsEvenWhenNoneWereSaved() {
        SpotDiffPuzzle puzzle = (SpotDiffPuzzle) levels.getLevel(1);
        // Saving with nothing found makes the empty set the restore point, so the restart drops
        // d2.
        puzzle.saveFoundDiffs();
        puzzle.markDiffFound("d2");
        levels.restartLevel(puzzle);
        assertTrue(puzzle.getFoundDiffs().isEmpty());
    }
}
