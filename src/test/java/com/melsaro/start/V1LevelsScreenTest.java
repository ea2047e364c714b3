/*
 * Drives the v1 levels screen through the shared LevelsScreenTest checks, with V1PlayTest.win
 * playing a started level to a win and handing its result back to the levels screen. The tests
 * follow the tab counts, the toasts of locked cells, the special level that must come before the
 * next one, the all-levels-completed dialog, and the route from the first level through the
 * tutorial. AppState's tutorial flag is set before a level cell is tapped, so that tap starts the
 * level itself.
 */
package com.melsaro.start;

import static com.melsaro.start.MenuTest.grid;
import static com.melsaro.start.MenuTest.started;
import static com.melsaro.start.MenuTest.tap;
import static com.melsaro.start.MenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melsaro.app3arabilib.core.AppState;
import com.melsaro.finddiffv1.R;
import com.melsaro.v1.core.Application;
import com.melsaro.v1.spotdiff.ui.SpotDiffActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.game.level.Level;
import app.game.level.LevelManager;

/** The v1 program's levels screen. */
@Config(application = Application.class)
public class V1LevelsScreenTest extends LevelsScreenTest {

    @Test
    public void tabsLockedAndSpecialLevels() throws Exception {
        // On a first start: eight levels to play, three of them open, none done.
        Activity levels = play(MenuTest.startV1());
        assertEquals("To play (8)", text(levels.findViewById(R.id.app_levels_tab_all)));
        assertEquals("Open (3)", text(levels.findViewById(R.id.app_levels_tab_active)));
        assertEquals("Done (0)", text(levels.findViewById(R.id.app_levels_tab_completed)));

        // No level is done yet, so a locked cell's toast gives how many wins it still needs: cell
        // 3 needs 3, cell 7 needs 7.
        tap(grid(levels).getChildAt(3));
        assertEquals("Finish 3 more levels to open this one", ShadowToast.getTextOfLatestToast());
        tap(grid(levels).getChildAt(7));
        assertEquals("Finish 7 more levels to open this one", ShadowToast.getTextOfLatestToast());

        AppState.get().setTutorialDone(true);
        // The first cell is tapped each time; after three wins it starts level id 3, so won levels
        // no longer take the first cells.
        for (int won = 0; won < 3; won++) {
            tap(grid(levels).getChildAt(0));
            V1PlayTest.win(levels, started());
        }
        assertEquals("Done (3)", text(levels.findViewById(R.id.app_levels_tab_completed)));
        // Five levels are still not done, so the all-levels-completed dialog has not shown.
        assertEquals(0, allLevelsCompletedShown());
        // level 5 opens only after the special level 4, as its count says
        tap(grid(levels).getChildAt(1));
        assertEquals("Finish 1 more level to open this one", ShadowToast.getTextOfLatestToast());
        tap(grid(levels).getChildAt(0));
        // The tap on the special level unlocks it and starts the game with its zero-based id 3,
        // the fourth level.
        assertTrue(((Level) LevelManager.getInstance().getLevel(3)).isSpecialUnlocked());
        assertEquals(3, started().getIntExtra("levelId", -1));
    }

    /** The first level won: the dialog shows; reset and won again, it does not show again. */
    @Test
    public void allLevelsCompletedShowsOnceWithMoreAppsAndAResetLevelIsNotDone() throws Exception {
        // Every level but the first is saved as won, so a single win completes them all.
        saveProgressWithAllButTheFirstLevelWon();
        Activity levels = play(MenuTest.startV1());
        AppState.get().setTutorialDone(true);
        tap(grid(levels).getChildAt(0));
        V1PlayTest.win(levels, started());
        checkAllLevelsCompleted(levels);

        // After one done level is reset, seven remain done; winning it again must not show the
        // dialog a second time, so its count stays 1.
        confirmResetOfTheDoneLevel(levels);
        assertEquals("Done (7)", text(levels.findViewById(R.id.app_levels_tab_completed)));
        tap(levels.findViewById(R.id.app_levels_tab_all));
        tap(grid(levels).getChildAt(0));
        V1PlayTest.win(levels, started());
        assertEquals(1, allLevelsCompletedShown());
    }

    @Test
    public void firstLevelGoesThroughTheTutorial() throws Exception {
        // Passes cell 0 and the v1 game screen class to the shared tutorial check.
        checkTutorialFirst(play(MenuTest.startV1()), 0, SpotDiffActivity.class);
    }
}
