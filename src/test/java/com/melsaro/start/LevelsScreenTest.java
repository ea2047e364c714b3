package com.melsaro.start;

import static com.melsaro.start.MenuTest.grid;
import static com.melsaro.start.MenuTest.icon;
import static com.melsaro.start.MenuTest.started;
import static com.melsaro.start.MenuTest.tap;
import static com.melsaro.start.MenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melsaro.app3arabilib.core.AppState;
import com.melsaro.finddiffv1.R;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The levels screen behind the menu's play button (V1LevelsScreenTest, V2LevelsScreenTest): its
 * tabs with their counts, a locked level's toast, a special level behind the rewarded video, the
 * tutorial before the first level, the "all levels completed" dialog once, and resetting a level.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class LevelsScreenTest {

    /**
     * The tutorial of a first run: seven pages, forward only; on the last page the check mark
     * ends it with result 3004 and the level, which the levels screen then opens.
     */
    protected static void checkTutorialFirst(Activity levels, int levelId, Class<?> game) throws Exception {
        // On a first run the first grid cell opens the tutorial, not the level.
        ProgramWalk.settle();
        tap(grid(levels).getChildAt(0));
        Intent intent = started();
        Activity tutorial = ProgramWalk.start(intent);
        ProgramWalk.settle();
        // The tutorial counts as done as soon as it opens, before its last page.
        assertTrue(AppState.get().isTutorialDone());
        assertEquals(View.GONE, tutorial.findViewById(R.id.app_tutorial_back_btn).getVisibility());
        assertEquals(View.GONE, tutorial.findViewById(R.id.a3_tutorial_prev_btn).getVisibility());
        assertEquals("1 of 7", text(tutorial.findViewById(R.id.a3_tutorial_page_index)));
        // Six taps of next bring it from page 1 to page 7; neither back nor previous shows.
        for (int page = 2; page <= 7; page++) {
            tap(tutorial.findViewById(R.id.a3_tutorial_next_btn));
            ProgramWalk.settle();
            assertEquals(page + " of 7", text(tutorial.findViewById(R.id.a3_tutorial_page_index)));
        }
        // On the last page the next button turns into the check mark.
        assertEquals(R.drawable.a3_check, icon(tutorial.findViewById(R.id.a3_tutorial_next_btn)));

        tap(tutorial.findViewById(R.id.a3_tutorial_next_btn));
        ShadowActivity shadow = shadowOf(tutorial);
        assertTrue(tutorial.isFinishing());
        assertEquals(3004, shadow.getResultCode());
        assertEquals(levelId, shadow.getResultIntent().getIntExtra("levelId", -1));
        // Robolectric hands back no result by itself; the test delivers it with the intent that
        // started the tutorial.
        shadowOf(levels).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());
        Intent level = started();
        assertEquals(game.getName(), level.getComponent().getClassName());
        assertEquals(levelId, level.getIntExtra("levelId", -1));
    }

    /**
     * The saved progress of a player who won every level, the last ones from the image server
     * (which is not here), and then reset the first: a first-generation prog.dat with levels 1 to
     * 7 (0 is the first) won.
     */
    protected static void saveProgressWithAllButTheFirstLevelWon() throws Exception {
        // Key "0" has 0 points, so it is the one level not won; the eight levels are 0 to 7.
        StringBuilder json = new StringBuilder("{\"Levels\":{\"0\":{\"locked\":false,\"earnedPoints\":0.0}");
        for (int id = 1; id <= 7; id++) {
            json.append(",\"").append(id).append("\":{\"locked\":false,\"earnedPoints\":1.0}");
        }
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), "prog.dat"))) {
            // The two closing braces end the "Levels" object and the outer one.
            out.write(json.append("}}").toString().getBytes("UTF-8"));
        }
    }

    /** Once the last level is won, the dialog shows; its "more apps" opens the store page and closes it. */
    protected static void checkAllLevelsCompleted(Activity levels) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(levels.getString(R.string.app_alllevelscompleted_dialog_title), text(dialog.findViewById(R.id.a3_yesno_dialog_title)));
        dialog.findViewById(R.id.a3_yesno_dialog_ok).performClick();
        // The dialog's confirm button opens the store's search for the publisher.
        assertEquals("market://search?q=pub:melsaro", started().getDataString());
        assertFalse(dialog.isShowing());
    }

    /** How many times the "all levels completed" dialog has shown. */
    protected static long allLevelsCompletedShown() {
        String title = RuntimeEnvironment.getApplication().getString(R.string.app_alllevelscompleted_dialog_title);
        // Dialogs without that title view give null, which fails instanceof and is left out.
        return ShadowDialog.getShownDialogs().stream()
                .<View>map(dialog -> dialog.findViewById(R.id.a3_yesno_dialog_title))
                .filter(view -> view instanceof TextView && title.equals(text(view))).count();
    }

    protected static void confirmResetOfTheDoneLevel(Activity levels) throws Exception {
        ProgramWalk.settle();
        // On the completed tab the first cell is a won level, and tapping it asks to reset it.
        tap(levels.findViewById(R.id.app_levels_tab_completed));
        tap(grid(levels).getChildAt(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(levels.getString(R.string.app_reset_level_dialog_title), text(dialog.findViewById(R.id.a3_yesno_dialog_title)));
        dialog.findViewById(R.id.a3_yesno_dialog_ok).performClick();
        ProgramWalk.settle();
    }

    /**
     * Gives back the same screen, now on its levels pager, so calls can be chained.
     */
    protected static Activity play(Activity levels) throws Exception {
        tap(levels.findViewById(R.id.app_mm_play_btn));
        ProgramWalk.settle();
        return levels;
    }
}
