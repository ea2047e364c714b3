package app.game.levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melsaro.app3arabilib.games.v2.game.A3GameLevelEntity;
import com.melsaro.app3arabilib.games.v2.game.GameController;
import com.melsaro.finddiffv1.R;
import com.melsaro.v2.core.AppResourceManager;
import com.melsaro.v2.core.GameLevelProgressStore;
import com.melsaro.v2.model.entities.GameLevel;
import com.melsaro.v2.model.entities.GameLevelProgress;
import com.melsaro.v2.model.entities.GameStage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.callbacks.SimpleCallback;
import app.model.RecordManager;
import app.ui.util.Point;

@RunWith(RobolectricTestRunner.class)
@Config(application = V2TestApplication.class)
public class LevelManagerTest {

    @Before
    public void copyDatabases() {
        V2World.copyDatabases();
    }

    @Test
    public void theDatabasesAreCopiedAndTheLevelsReadInOrderWithTheirStage() throws Exception {
        String databases = AppResourceManager.getInstance().getRootPath() + "gameData/databases/";
        assertTrue(new File(databases + "gameWorld.db").isFile());
        assertTrue(new File(databases + "playerProgress.db").isFile());

        LevelManager manager = V2World.load();
        List<A3GameLevelEntity> levels = manager.getLevels();
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), orders(levels));
        for (A3GameLevelEntity entity : levels) {
            GameLevel level = (GameLevel) entity;
            assertEquals(1, (int) level.getIntegerField(A3GameLevelEntity.STAGE_ORDER, 0));
            assertEquals(level.isSpecial() ? 10 : 5, level.getDiffCount());
            assertFalse(level.isLocked());
        }
        assertTrue(((GameLevel) manager.getLevel(4)).isSpecial());
        assertEquals(R.drawable.app_v2_puzzle_1_a, ((GameLevel) manager.getLevel(1)).getImage1ResId());
        GameLevel remote = (GameLevel) manager.getLevel(6);
        assertFalse(remote.isLocallyPacked());
        assertEquals(-1, remote.getImage1ResId());

        GameStage second = RecordManager.getInstance().findById(GameStage.class, 2);
        assertEquals(Arrays.asList(7, 8), orders(manager.getLevelsOfStage(second)));
    }

    @Test
    public void completingALevelMakesTheNextCurrentAndSurvivesAReload() throws Exception {
        LevelManager manager = V2World.load();
        GameLevel first = (GameLevel) manager.getCurrentLevel();
        assertEquals(1, first.getOrder());

        GameController game = new GameController(first);
        game.start();
        for (List<Integer> diff : first.getDiffs().values()) {
            game.handleTap(new Point<>((diff.get(0) + diff.get(2)) / 2, (diff.get(1) + diff.get(3)) / 2), 0);
        }
        assertTrue(game.isLevelCompleted());
        assertTrue(manager.isLevelWon(first));
        assertEquals(2, manager.getCurrentLevel().getOrder());

        manager.reset();
        GameLevel reloaded = (GameLevel) manager.getLevel(1);
        assertNotSame(first, reloaded);
        assertTrue(manager.isLevelWon(reloaded));
        assertEquals(5, reloaded.getFoundDiffCount());
        assertEquals(2, manager.getCurrentLevel().getOrder());
    }

    @Test
    public void aFirstGenerationProgressFileMovesIntoProgressRecords() throws Exception {
        File legacy = new File(RuntimeEnvironment.getApplication().getFilesDir(), "prog.dat");
        try (FileOutputStream out = new FileOutputStream(legacy)) {
            out.write(("{\"Levels\":{"
                    + "\"0\":{\"locked\":false,\"earnedPoints\":1.0,\"foundDiffs\":\"d1,d2,d3,d4,d5\",\"remainingLives\":3.0},"
                    + "\"1\":{\"locked\":false,\"earnedPoints\":0.0,\"foundDiffs\":\"d2\"},"
                    + "\"2\":{\"locked\":true}}}").getBytes("UTF-8"));
        }
        final boolean[] migrated = new boolean[1];
        GameLevelProgressStore.sharedInstance().migrate(new SimpleCallback() {
            @Override
            public void onSuccess() {
                migrated[0] = true;
            }

            @Override
            public void onError(Exception ex) {
            }
        });
        assertTrue(migrated[0]);
        assertFalse(legacy.exists());

        GameLevelProgress first = RecordManager.getInstance().findById(GameLevelProgress.class, 1);
        assertEquals(1, first.getEarnedPoints());
        assertEquals(3, first.getRemainingLives());
        assertEquals(Arrays.asList("d1", "d2", "d3", "d4", "d5"), first.getFoundDiffs());
        GameLevelProgress second = RecordManager.getInstance().findById(GameLevelProgress.class, 2);
        assertEquals(Arrays.asList("d2"), second.getFoundDiffs());
        assertEquals(5, second.getRemainingLives());
        assertNull(RecordManager.getInstance().findById(GameLevelProgress.class, 3));

        // The first load of the levels keeps what was moved and gives the others their start values.
        LevelManager manager = V2World.load();
        assertTrue(manager.isLevelWon(manager.getLevel(1)));
        assertEquals(Arrays.asList("d2"), ((GameLevel) manager.getLevel(2)).getFoundDiffs());
        assertEquals(5, ((GameLevel) manager.getLevel(3)).getRemainingLives());
        assertEquals(2, manager.getCurrentLevel().getOrder());
    }

    private static List<Integer> orders(List<A3GameLevelEntity> levels) {
        List<Integer> orders = new ArrayList<>();
        for (A3GameLevelEntity level : levels) {
            orders.add(level.getOrder());
        }
        return orders;
    }
}
