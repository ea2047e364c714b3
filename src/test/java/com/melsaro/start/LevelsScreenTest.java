package com.melsaro.start;

import static com.melsaro.start.MenuTest.grid;
import static com.melsaro.start.MenuTest.icon;
import static com.melsaro.start.MenuTest.started;
import static com.melsaro.start.MenuTest.tap;
import static com.melsaro.start.MenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.melsaro.app3arabilib.core.AppState;
import com.melsaro.app3arabilib.games.v2.game.A3GameLevelEntity;
import com.melsaro.finddiffv1.R;
import com.melsaro.v2.model.entities.GameLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.account.task.Achievement;
import app.game.level.Level;
import app.game.level.LevelManager;

/**
 * The levels screen behind the menu's play button: its tabs with their counts, a locked level's
 * toast, a special level behind the rewarded video, the tutorial before the first level, resetting
 * one level, and the "all levels completed" dialog once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelsScreenTest {

    @Test
    @Config(application = com.melsaro.v1.core.Application.class)
    public void v1TabsLockedAndSpecialLevels() throws Exception {
        Activity levels = play(MenuTest.startV1());
        assertEquals("To play (8)", text(levels.findViewById(R.id.app_levels_tab_all)));
        assertEquals("Open (4)", text(levels.findViewById(R.id.app_levels_tab_active)));
        assertEquals("Done (0)", text(levels.findViewById(R.id.app_levels_tab_completed)));

        tap(grid(levels).getChildAt(3));
        assertEquals("Finish 3 more levels to open this one", ShadowToast.getTextOfLatestToast());

        for (int order = 0; order < 3; order++)
            win(LevelManager.getInstance().getLevel(order));
        ProgramWalk.settle();
        assertEquals("Done (3)", text(levels.findViewById(R.id.app_levels_tab_completed)));
        // level 5 opens only after the special level 4, as its count says
        tap(grid(levels).getChildAt(1));
        assertEquals("Finish 1 more level to open this one", ShadowToast.getTextOfLatestToast());
        tap(grid(levels).getChildAt(0));
        assertTrue(((Level) LevelManager.getInstance().getLevel(3)).isSpecialUnlocked());
        assertEquals(3, started().getIntExtra("levelId", -1));
    }

    @Test
    @Config(application = com.melsaro.v1.core.Application.class)
    public void v1AllLevelsCompletedShowsOnceWithMoreApps() throws Exception {
        Activity levels = play(MenuTest.startV1());
        AppState.get().setTutorialDone(true);
        tap(grid(levels).getChildAt(0));
        Intent game = started();
        shadowOf(levels).receiveResult(game, 2001, null);
        assertNull(ShadowDialog.getLatestDialog());

        for (Achievement level : LevelManager.getInstance().getLevels(true))
            win(level);
        checkAllLevelsCompletedOnce(levels, game);
    }

    @Test
    public void v2TabsAndSpecialLevel() throws Exception {
        Activity levels = play(MenuTest.startV2());
        win(app.game.levels.LevelManager.getInstance().getLevel(1));
        ProgramWalk.settle();
        assertEquals("To play (5)", text(levels.findViewById(R.id.app_levels_tab_all)));
        assertEquals("Open (5)", text(levels.findViewById(R.id.app_levels_tab_active)));
        assertEquals("Done (1)", text(levels.findViewById(R.id.app_levels_tab_completed)));

        tap(grid(levels).getChildAt(2));
        assertTrue(((GameLevel) app.game.levels.LevelManager.getInstance().getLevel(4)).isSpecialUnlocked());
        assertEquals(4, started().getIntExtra("levelId", -1));
    }

    @Test
    @Config(application = com.melsaro.v1.core.Application.class)
    public void v1ResetOneLevel() throws Exception {
        Activity levels = play(MenuTest.startV1());
        Achievement level = LevelManager.getInstance().getLevel(0);
        win(level);
        confirmResetOfTheDoneLevel(levels);
        assertFalse(LevelManager.getInstance().isCompleted(level));
        assertEquals("Done (0)", text(levels.findViewById(R.id.app_levels_tab_completed)));
    }

    @Test
    public void v2ResetOneLevelAndPlayItAgain() throws Exception {
        Activity levels = play(MenuTest.startV2());
        A3GameLevelEntity level = app.game.levels.LevelManager.getInstance().getLevel(1);
        win(level);
        confirmResetOfTheDoneLevel(levels);
        assertFalse(app.game.levels.LevelManager.getInstance().isLevelWon(level));
        assertEquals(1, started().getIntExtra("levelId", -1));
    }

    @Test
    @Config(application = com.melsaro.v1.core.Application.class)
    public void v1FirstLevelGoesThroughTheTutorial() throws Exception {
        checkTutorialFirst(play(MenuTest.startV1()), 0, com.melsaro.v1.spotdiff.ui.SpotDiffActivity.class);
    }

    @Test
    public void v2FirstLevelGoesThroughTheTutorial() throws Exception {
        Activity levels = play(MenuTest.startV2());
        checkTutorialFirst(levels, 1, com.melsaro.v2.spotdiff.ui.SpotDiffActivity.class);
    }

    /**
     * The tutorial of a first run: seven pages, forward only; on the last page the check mark
     * ends it with result 3004 and the level, which the levels screen then opens.
     */
    private static void checkTutorialFirst(Activity levels, int levelId, Class<?> game) throws Exception {
        ProgramWalk.settle();
        tap(grid(levels).getChildAt(0));
        Intent intent = started();
        Activity tutorial = ProgramWalk.start(intent);
        ProgramWalk.settle();
        assertTrue(AppState.get().isTutorialDone());
        assertEquals(View.GONE, tutorial.findViewById(R.id.app_tutorial_back_btn).getVisibility());
        assertEquals(View.GONE, tutorial.findViewById(R.id.a3_tutorial_prev_btn).getVisibility());
        assertEquals("1 of 7", text(tutorial.findViewById(R.id.a3_tutorial_page_index)));
        for (int page = 2; page <= 7; page++) {
            tap(tutorial.findViewById(R.id.a3_tutorial_next_btn));
            ProgramWalk.settle();
            assertEquals(page + " of 7", text(tutorial.findViewById(R.id.a3_tutorial_page_index)));
        }
        assertEquals(R.drawable.a3_check, icon(tutorial.findViewById(R.id.a3_tutorial_next_btn)));

        tap(tutorial.findViewById(R.id.a3_tutorial_next_btn));
        ShadowActivity shadow = shadowOf(tutorial);
        assertTrue(tutorial.isFinishing());
        assertEquals(3004, shadow.getResultCode());
        assertEquals(levelId, shadow.getResultIntent().getIntExtra("levelId", -1));
        shadowOf(levels).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());
        Intent level = started();
        assertEquals(game.getName(), level.getComponent().getClassName());
        assertEquals(levelId, level.getIntExtra("levelId", -1));
    }

    private static void confirmResetOfTheDoneLevel(Activity levels) throws Exception {
        ProgramWalk.settle();
        tap(levels.findViewById(R.id.app_levels_tab_completed));
        tap(grid(levels).getChildAt(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(levels.getString(R.string.app_reset_level_dialog_title), text(dialog.findViewById(R.id.a3_yesno_dialog_title)));
        dialog.findViewById(R.id.a3_yesno_dialog_ok).performClick();
        ProgramWalk.settle();
    }

    @Test
    public void v2AllLevelsCompletedShowsOnceWithMoreApps() throws Exception {
        Activity levels = play(MenuTest.startV2());
        AppState.get().setTutorialDone(true);
        tap(grid(levels).getChildAt(0));
        Intent game = started();
        shadowOf(levels).receiveResult(game, 2001, null);
        assertNull(ShadowDialog.getLatestDialog());

        for (A3GameLevelEntity level : app.game.levels.LevelManager.getInstance().getLevels())
            win(level);
        checkAllLevelsCompletedOnce(levels, game);
    }

    private static void win(A3GameLevelEntity level) {
        level.setEarnedPoints(1);
        app.game.levels.LevelManager.getInstance().onLevelCompleted(level);
    }

    private static void checkAllLevelsCompletedOnce(Activity levels, Intent game) {
        shadowOf(levels).receiveResult(game, 2001, null);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(levels.getString(R.string.app_alllevelscompleted_dialog_title), text(dialog.findViewById(R.id.a3_yesno_dialog_title)));
        dialog.findViewById(R.id.a3_yesno_dialog_ok).performClick();
        assertEquals("market://search?q=pub:melsaro", started().getDataString());
        assertFalse(dialog.isShowing());
        shadowOf(levels).receiveResult(game, 2001, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    private static void win(Achievement level) {
        level.setEarnedPoints(1);
        LevelManager.getInstance().onLevelCompleted(level);
    }

    private static Activity play(Activity levels) throws Exception {
        tap(levels.findViewById(R.id.app_mm_play_btn));
        ProgramWalk.settle();
        return levels;
    }
}
