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
        assertTrue(FileStorage.read("prog.dat", false).contains("\"foundDiffs\":\"d1,d3\""));

        AppCore.getConfig().finishInitialization();
        assertTrue(levels.isCompleted(levels.getLevel(0)));
        SpotDiffPuzzle loaded = (SpotDiffPuzzle) levels.getLevel(1);
        assertEquals(Arrays.asList("d1", "d3"), loaded.getFoundDiffs());
        assertEquals(3, loaded.getRemainingLives());
        assertEquals(5, ((SpotDiffPuzzle) levels.getLevel(2)).getRemainingLives());
    }

    @Test
    public void aCheckpointCostsAHintForEachLevelLeftBehindBeyondEighteen() throws Exception {
        // stage 1 holds levels 0 to 21, all open and unplayed; level 22 opens stage 2
        StringBuilder json = new StringBuilder("{\"Stages\":{"
                + "\"a\":{\"order\":0,\"firstLevel\":0,\"lastLevel\":21},"
                + "\"b\":{\"order\":1,\"firstLevel\":22,\"lastLevel\":23}},\"Levels\":{");
        for (int i = 0; i < 24; i++) {
            json.append(i == 0 ? "" : ",").append("\"l").append(i).append("\":{\"order\":").append(i)
                    .append(",\"locked\":false,\"diffs\":{\"d1\":[0,0,10,10]}}");
        }
        levels.loadLevelsFromJson(json.append("}}").toString());
        Achievement gate = levels.getLevel(22);

        assertTrue(levels.isCheckpoint(gate));
        assertEquals(4, levels.getRequiredHints(gate));
        assertEquals(0, levels.getRequiredHints(levels.getLevel(23)));

        levels.getLevel(0).setEarnedPoints(1);
        levels.getLevel(1).setEarnedPoints(1);
        ((Level) levels.getLevel(2)).setSpecial(true);
        assertEquals(1, levels.getRequiredHints(gate));
    }
}
