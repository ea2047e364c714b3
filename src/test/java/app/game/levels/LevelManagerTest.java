/*
 * Checks that starting the resources, as the initializer does, moves a first-generation prog.dat
 * into progress records and that each level is paired with its own puzzle. The start helper
 * launches initializeResourcesAsync and runs the main looper until the callback reports success.
 * Each test builds its input in the application's files dir and reads the results back through
 * RecordManager and LevelManager.
 */
package app.game.levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.v2.core.Application;
import com.melsaro.v2.model.entities.GameLevel;
import com.melsaro.v2.model.entities.GameLevelProgress;
import com.melsaro.v2.model.entities.GameStage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import app.database.sql.Order;
import app.model.Model;
import app.model.ModelCache;
import app.model.RecordManager;
import app.model.Session;
import app.util.CollectionUtils;

/** The v2 program's levels after a start run as its initializer runs it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LevelManagerTest {

    @Test
    public void aFirstGenerationProgressFileMovesIntoProgressRecords() throws Exception {
        // The JSON keys are zero-based, so key "0" ends up as the record with id 1, "1" as id 2,
        // and so on.
        File legacy = new File(RuntimeEnvironment.getApplication().getFilesDir(), "prog.dat");
        try (FileOutputStream out = new FileOutputStream(legacy)) {
            out.write(("{\"Levels\":{"
                    + "\"0\":{\"locked\":false,\"earnedPoints\":1.0,\"foundDiffs\":\"d1,d2,d3,d4,d5\",\"remainingLives\":3.0},"
                    + "\"1\":{\"locked\":false,\"earnedPoints\":0.0,\"foundDiffs\":\"d2\"},"
                    + "\"2\":{\"locked\":true}}}").getBytes("UTF-8"));
        }
        // The move happens during start, so the file must be written before it; the moved file is
        // then deleted.
        start();
        assertFalse(legacy.exists());

        GameLevelProgress first = RecordManager.getInstance().findById(GameLevelProgress.class, 1);
        assertEquals(1, first.getEarnedPoints());
        // Numbers stored as doubles in the JSON come back as ints: remainingLives 3.0 reads as 3
        // and earnedPoints 1.0 reads as 1.
        assertEquals(3, first.getRemainingLives());
        assertEquals(Arrays.asList("d1", "d2", "d3", "d4", "d5"), first.getFoundDiffs());
        GameLevelProgress second = RecordManager.getInstance().findById(GameLevelProgress.class, 2);
        assertEquals(Arrays.asList("d2"), second.getFoundDiffs());
        // Key "1" had no remainingLives, so it takes the start value of 5.
        assertEquals(5, second.getRemainingLives());

        // The levels keep what was moved and the others get their start values.
        LevelManager manager = LevelManager.getInstance();
        assertTrue(manager.isLevelWon(manager.getLevel(1)));
        assertEquals(Arrays.asList("d2"), ((GameLevel) manager.getLevel(2)).getFoundDiffs());
        assertEquals(5, ((GameLevel) manager.getLevel(3)).getRemainingLives());
        // Level 1 earned a point, so it counts as won. Level 2 earned 0, so it is the current
        // level and its order is 2.
        assertEquals(2, manager.getCurrentLevel().getOrder());

        // A stage keeps the progress it has; a level whose puzzle is not found has no diffs left to find.
        GameStage stage = (GameStage) manager.getCurrentStage();
        Model kept = stage.getProgress();
        // The session handed in says locked true, but the existing progress comes back and keeps
        // locked false.
        assertSame(kept, stage.getOrCreateProgress(new Session(CollectionUtils.mapOf("id", stage.getOrder(), "locked", true))));
        assertFalse(kept.getBooleanField("locked", true));
        GameLevel lost = Model.from(GameLevel.class, new Session(CollectionUtils.mapOf(GameLevel.GAME_LEVEL_PUZZLE_ID, 999)));
        // With no puzzle for id 999, the count is 0 rather than an error.
        assertEquals(0, lost.getUnfoundDiffCount());
    }

    @Test
    public void eachLevelGetsItsOwnPuzzleWhateverTheOrderOfTheRead() throws Exception {
        start();
        // Clearing the cache makes the read below build fresh objects instead of reusing ones
        // built during start.
        ModelCache.clearAll();
        // Reading in descending levelOrder reverses the usual order. A pairing by position rather
        // than by id would then give a level another level's puzzle.
        List<GameLevel> levels = RecordManager.getInstance().findAll(GameLevel.class, new Order() {
            public Direction direction() {
                return Direction.DESCENDING;
            }

            public String value() {
                return "levelOrder";
            }
        });
        assertFalse(levels.isEmpty());
        for (GameLevel level : levels) {
            assertEquals(level.getGameLevelPuzzleId(), level.getGameLevelPuzzle(false).getId());
        }
    }

    private static void start() throws InterruptedException {
        // The one-element array lets the lambda set a flag that the loop can see.
        final boolean[] started = new boolean[1];
        AppCore.getConfig().initializeResourcesAsync(result -> started[0] = result);
        // At most 200 rounds of idling the looper plus a 50 ms sleep, about 10 s, before the
        // assert fails.
        for (int i = 0; i < 200 && !started[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(started[0]);
    }
}
