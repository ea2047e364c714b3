package app.game.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.account.task.Achievement;
import app.game.spotdiff.SpotDiffPuzzle;
import com.melsaro.app3arabilib.core.FileStorage;
import com.melsaro.finddiffv1.R;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = V1Game.App.class)
public class LevelProgressTest {

    private LevelManager levels;

    @Before
    public void setUp() throws Exception {
        levels = V1Game.start();
    }

    @Test
    public void theShippedLevelsLoadWithTheirPuzzlesPackedLocally() {
        assertEquals(8, levels.getSortedLevels().size());
        SpotDiffPuzzle first = (SpotDiffPuzzle) levels.getLevel(0);
        assertFalse(levels.isLocked(first));
        assertEquals(5, first.diffCount());
        assertTrue(first.isLocallyPacked());
        assertEquals(R.drawable.app_v1_puzzle_1_a, first.getRewardPoints());

        SpotDiffPuzzle special = (SpotDiffPuzzle) levels.getLevel(3);
        assertTrue(special.isSpecial());
        assertTrue(levels.isLocked(special));
        assertEquals(10, special.diffCount());
        assertEquals(R.drawable.app_v1_puzzle_4_icon, special.getExtraPoints());
    }

    @Test
    public void aLockedLevelOpensOnceTheLevelsItsCountNamesAreCompletedAndIsSaved() throws Exception {
        Achievement fifth = levels.getLevel(4);
        assertEquals(4, levels.getOrderOffset(fifth));
        for (int order = 0; order < 4; order++) {
            assertTrue(levels.isLocked(fifth));
            Achievement level = levels.getLevel(order);
            level.setEarnedPoints(1);
            levels.onLevelCompleted(level);
        }
        assertFalse(levels.isLocked(fifth));

        levels.reset();
        assertTrue(levels.isCompleted(levels.getLevel(3)));
        assertFalse(levels.isLocked(levels.getLevel(4)));
        assertTrue(levels.isLocked(levels.getLevel(5)));
    }

    @Test
    public void progressRoundTripsFoundDifferencesAndLives() throws Exception {
        SpotDiffPuzzle first = (SpotDiffPuzzle) levels.getLevel(0);
        first.markDiffFound("d1");
        first.markDiffFound("d3");
        first.setRemainingLives(3);
        levels.onSave();
        assertTrue(FileStorage.read("prog.dat", false).contains("\"foundDiffs\":\"d1,d3\""));

        levels.reset();
        SpotDiffPuzzle loaded = (SpotDiffPuzzle) levels.getLevel(0);
        assertEquals(Arrays.asList("d1", "d3"), loaded.getFoundDiffs());
        assertEquals(3, loaded.getRemainingLives());
        assertEquals(5, ((SpotDiffPuzzle) levels.getLevel(1)).getRemainingLives());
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
