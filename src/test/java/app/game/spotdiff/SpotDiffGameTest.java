package app.game.spotdiff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.game.level.LevelManager;
import app.game.level.V1Game;
import app.ui.util.Point;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = V1Game.App.class)
public class SpotDiffGameTest {

    // the five differences of level 1 (see lvls.dat), as points inside each
    private static final int[][] DIFFS = {{30, 40}, {170, 40}, {320, 50}, {60, 220}, {200, 220}};

    private LevelManager levels;
    private SpotDiffPuzzle puzzle;
    private SpotDiffGame game;

    @Before
    public void setUp() throws Exception {
        levels = V1Game.start();
        puzzle = (SpotDiffPuzzle) levels.getLevel(0);
        levels.setCurrentLevel(puzzle);
        game = new SpotDiffGame(puzzle);
        game.start();
    }

    private void tap(int x, int y) {
        game.onTapped(new Point<>(x, y), 0);
    }

    @Test
    public void aTapOnADifferenceMarksItOnceAndAMissCostsALife() {
        tap(30, 40);
        tap(32, 42);
        assertEquals(1, puzzle.foundCount());
        assertEquals(5, puzzle.getRemainingLives());

        tap(5, 5);
        assertEquals(1, puzzle.foundCount());
        assertEquals(4, puzzle.getRemainingLives());
    }

    @Test
    public void findingAllDifferencesWinsTheLevel() {
        for (int[] diff : DIFFS) {
            tap(diff[0], diff[1]);
        }

        assertTrue(game.isFinished());
        assertTrue(levels.isCompleted(puzzle));
    }

    @Test
    public void losingEveryLifeLosesTheLevelAndSavesIt() throws Exception {
        for (int i = 0; i < 5; i++) {
            tap(5, 5);
        }

        assertTrue(game.isFinished());
        assertEquals(-1, puzzle.getEarnedPoints());
        tap(30, 40);
        assertEquals(0, puzzle.foundCount());

        levels.reset();
        SpotDiffPuzzle saved = (SpotDiffPuzzle) levels.getLevel(0);
        assertEquals(0, saved.getRemainingLives());
        assertEquals(-1, saved.getEarnedPoints());
    }
}
