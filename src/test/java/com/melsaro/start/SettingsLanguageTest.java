package com.melsaro.start;

import static com.melsaro.start.MenuTest.grid;
import static com.melsaro.start.MenuTest.icon;
import static com.melsaro.start.MenuTest.started;
import static com.melsaro.start.MenuTest.tap;
import static com.melsaro.start.MenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.core.AppState;
import com.melsaro.app3arabilib.core.VibrationManager;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.FontManager;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.util.Language;

/**
 * The settings behind the menu (the toggles with their icons, the language on v1, the tutorial
 * that can be closed, reset all progress) and the language pick screen, which re-localizes the
 * open levels screen: V1SettingsLanguageTest, V2SettingsLanguageTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class SettingsLanguageTest {

    /** Shows the levels and taps the first one (the tutorial marked done, as it marks itself). */
    protected static void tapTheFirstLevel(Activity levels) throws Exception {
        // The menu and the levels share one screen: play shows the levels, and back returns to the
        // menu.
        tap(levels.findViewById(R.id.app_mm_play_btn));
        ProgramWalk.settle();
        // Marked after the levels show and before the tap, so the tap starts the level itself;
        // without it the first level goes through the tutorial first.
        AppState.get().setTutorialDone(true);
        tap(grid(levels).getChildAt(0));
    }

    /**
     * No router of either program opens the language pick screen, so it is started as a router
     * would start it, over the running program.
     */
    protected static void checkLanguagePick(Activity levels, Class<? extends Activity> languagePick) throws Exception {
        // Started directly with an explicit intent over the running levels screen, which stays
        // open below it.
        Activity pick = ProgramWalk.start(new Intent(levels, languagePick));
        ProgramWalk.settle();
        tap(pick.findViewById(R.id.a3_language_pick_arabic));
        assertEquals(Language.ARABIC, AppCore.getLanguage());
        assertTrue(AppState.get().isLanguagePicked());
        // A pick closes the pick screen and restarts the levels screen's own class.
        assertTrue(pick.isFinishing());
        assertEquals(levels.getClass().getName(), started().getComponent().getClassName());

        // Lets the restarted screen apply the new language before its resources are checked.
        ProgramWalk.settle();
        // The right-to-left flag comes from resources, so it shows the levels screen now loads the
        // Arabic configuration.
        assertTrue(levels.getResources().getBoolean(R.bool.is_right_to_left));
        assertEquals(R.drawable.app_shop, icon(levels.findViewById(R.id.app_levels_noads_btn)));
        assertEquals(R.drawable.app_game_logo_ar, icon(levels.findViewById(R.id.app_mm_main_logo)));
        assertEquals(FontManager.getInstance().getTypeface(levels, Language.ARABIC),
                ((TextView) levels.findViewById(R.id.app_levels_tab_all)).getTypeface());
    }

    /**
     * Opens the settings from the menu, flips each toggle and opens the tutorial (its pages are
     * walked in the levels screen tests), which can be closed from here.
     */
    protected static Activity openSettings(Activity levels) throws Exception {
        // Back from the levels to the menu, where the settings button is.
        levels.onBackPressed();
        ProgramWalk.settle();
        tap(levels.findViewById(R.id.app_mm_settings_btn));
        // The tap only records the intent; the walk starts the screen it names.
        Activity settings = ProgramWalk.start(started());
        ProgramWalk.settle();
        // Each toggle starts enabled, so one tap turns it off and swaps its icon to the off one.
        tap(settings.findViewById(R.id.app_settings_sound_btn));
        assertFalse(AppCore.getSoundManager().isSoundEnabled());
        assertEquals(R.drawable.app_soundoff, icon(settings.findViewById(R.id.app_settings_sound_icon)));
        tap(settings.findViewById(R.id.app_settings_sfx_btn));
        assertFalse(AppCore.getSoundManager().isSfxEnabled());
        assertEquals(R.drawable.app_musicoff, icon(settings.findViewById(R.id.app_settings_sfx_icon)));
        tap(settings.findViewById(R.id.app_settings_vibrate_btn));
        assertFalse(VibrationManager.getInstance().isEnabled());
        assertEquals(R.drawable.app_vibrateoff, icon(settings.findViewById(R.id.app_settings_vibrate_icon)));
        tap(settings.findViewById(R.id.app_settings_notification_btn));
        assertFalse(AppCore.getNotificationSettings().isEnabled());
        assertEquals(R.drawable.app_notificationoff, icon(settings.findViewById(R.id.app_settings_notification_icon)));

        // The tutorial opened from settings starts at its first of seven pages.
        tap(settings.findViewById(R.id.app_settings_tutorial_btn));
        Activity tutorial = ProgramWalk.start(started());
        ProgramWalk.settle();
        assertEquals("1 of 7", text(tutorial.findViewById(R.id.a3_tutorial_page_index)));
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.a3_tutorial_prev_btn).getVisibility());
        // Its back button closes it and returns to settings.
        tap(tutorial.findViewById(R.id.app_tutorial_back_btn));
        assertTrue(tutorial.isFinishing());
        return settings;
    }

    /**
     * Taps reset and confirms it in the yes/no dialog; the dialog closes on OK.
     */
    protected static void resetAll(Activity settings) {
        tap(settings.findViewById(R.id.app_settings_reset_btn));
        // The confirmation is the last dialog shown, so the latest dialog is this one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.a3_yesno_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
    }
}
