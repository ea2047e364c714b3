package com.melsaro.start;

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
import android.widget.TextView;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.core.AppState;
import com.melsaro.app3arabilib.core.VibrationManager;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.FontManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.game.levels.LifeManager;
import app.util.Language;

/**
 * The settings behind the menu (the toggles with their icons, the language on v1, the tutorial
 * that can be closed, reset all progress) and the language pick screen, which re-localizes the
 * open levels screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsLanguageTest {

    @Test
    @Config(application = com.melsaro.v1.core.Application.class)
    public void v1SettingsToggleSwitchLanguageAndReset() throws Exception {
        Activity levels = MenuTest.startV1();
        app.game.level.LevelManager progress = app.game.level.LevelManager.getInstance();
        progress.getLevel(0).setEarnedPoints(1);
        progress.onLevelCompleted(progress.getLevel(0));
        Activity settings = openSettings(levels);

        tap(settings.findViewById(R.id.app_settings_language_btn));
        assertEquals(Language.ARABIC, AppCore.getLanguage());
        assertTrue(levels.getResources().getBoolean(R.bool.is_right_to_left));
        assertEquals(FontManager.getInstance().getTypeface(levels, Language.ARABIC),
                ((TextView) levels.findViewById(R.id.app_levels_tab_all)).getTypeface());
        assertEquals("الصوت", text(settings.findViewById(R.id.app_settings_sound_title)));

        resetAll(settings);
        assertFalse(progress.isCompleted(progress.getLevel(0)));
    }

    @Test
    public void v2SettingsToggleAndReset() throws Exception {
        Activity levels = MenuTest.startV2();
        AppCore.getGameManager().getSettings().setScore(250);
        Activity settings = openSettings(levels);
        assertFalse(settings.findViewById(R.id.app_settings_language_btn).isEnabled());

        resetAll(settings);
        assertEquals(LifeManager.blockSize, AppCore.getGameManager().getSettings().getScore());
    }

    @Test
    @Config(application = com.melsaro.v1.core.Application.class)
    public void v1LanguagePickRelocalizesTheOpenScreens() throws Exception {
        checkLanguagePick(MenuTest.startV1(), com.melsaro.v1.ui.LanguagePickActivity.class);
    }

    @Test
    public void v2LanguagePickRelocalizesTheOpenScreens() throws Exception {
        checkLanguagePick(MenuTest.startV2(), com.melsaro.v2.ui.LanguagePickActivity.class);
    }

    /**
     * No router of either program opens the language pick screen, so it is started as a router
     * would start it, over the running program.
     */
    private static void checkLanguagePick(Activity levels, Class<? extends Activity> languagePick) throws Exception {
        Activity pick = ProgramWalk.start(new Intent(levels, languagePick));
        ProgramWalk.settle();
        tap(pick.findViewById(R.id.a3_language_pick_arabic));
        assertEquals(Language.ARABIC, AppCore.getLanguage());
        assertTrue(AppState.get().isLanguagePicked());
        assertTrue(pick.isFinishing());
        assertEquals(levels.getClass().getName(), started().getComponent().getClassName());

        ProgramWalk.settle();
        assertTrue(levels.getResources().getBoolean(R.bool.is_right_to_left));
        assertEquals(R.drawable.app_shop, icon(levels.findViewById(R.id.app_levels_noads_btn)));
        assertEquals(R.drawable.app_game_logo_ar, icon(levels.findViewById(R.id.app_mm_main_logo)));
        assertEquals(FontManager.getInstance().getTypeface(levels, Language.ARABIC),
                ((TextView) levels.findViewById(R.id.app_levels_tab_all)).getTypeface());
    }

    /** Opens the settings from the menu, flips each toggle and opens and closes the tutorial. */
    private static Activity openSettings(Activity levels) throws Exception {
        tap(levels.findViewById(R.id.app_mm_settings_btn));
        Activity settings = ProgramWalk.start(started());
        ProgramWalk.settle();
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

        tap(settings.findViewById(R.id.app_settings_tutorial_btn));
        Activity tutorial = ProgramWalk.start(started());
        ProgramWalk.settle();
        tap(tutorial.findViewById(R.id.a3_tutorial_next_btn));
        ProgramWalk.settle();
        assertEquals("2 of 7", text(tutorial.findViewById(R.id.a3_tutorial_page_index)));
        tap(tutorial.findViewById(R.id.a3_tutorial_prev_btn));
        ProgramWalk.settle();
        assertEquals("1 of 7", text(tutorial.findViewById(R.id.a3_tutorial_page_index)));
        tap(tutorial.findViewById(R.id.app_tutorial_back_btn));
        assertTrue(tutorial.isFinishing());
        return settings;
    }

    private static void resetAll(Activity settings) {
        tap(settings.findViewById(R.id.app_settings_reset_btn));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.a3_yesno_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
    }
}
