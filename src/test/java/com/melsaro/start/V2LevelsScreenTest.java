/*
 * Checks v2's levels screen through the LevelsScreenTest helpers, with no @Config application, so
 * the manifest's application runs. After the first level is won, the tabs read 5 to play, 5 open
 * and 1 done. A tap on the third grid cell then unlocks the special level at index 4 and starts it
 * with levelId 4. The tutorial check gets the first level and v2's game class.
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
import com.melsaro.v2.model.entities.GameLevel;
import com.melsaro.v2.spotdiff.ui.SpotDiffActivity;

import org.junit.Test;

import app.game.levels.LevelManager;

/** The v2 program's levels screen (the manifest's application). */
public class V2LevelsScreenTest extends LevelsScreenTest {

    @Test
    public void tabsAndSpecialLevel() throws Exception {
        Activity levels = play(MenuTest.startV2());
        // With the tutorial marked done, the tap opens the game directly instead of the tutorial.
        AppState.get().setTutorialDone(true);
        tap(grid(levels).getChildAt(0));
        V2PlayTest.win(levels, started());
        assertEquals("To play (5)", text(levels.findViewById(R.id.app_levels_tab_all)));
        assertEquals("Open (5)", text(levels.findViewById(R.id.app_levels_tab_active)));
        assertEquals("Done (1)", text(levels.findViewById(R.id.app_levels_tab_completed)));

        // The third cell is the special level; tapping it both unlocks it and starts it.
        tap(grid(levels).getChildAt(2));
        assertTrue(((GameLevel) LevelManager.getInstance().getLevel(4)).isSpecialUnlocked());
        assertEquals(4, started().getIntExtra("levelId", -1));
    }

    @Test
    public void firstLevelGoesThroughTheTutorial() throws Exception {
        checkTutorialFirst(play(MenuTest.startV2()), 1, SpotDiffActivity.class);
    }
}
