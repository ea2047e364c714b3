/*
 * Checks v1's settings and its language pick screen through the SettingsLanguageTest helpers. The
 * first test wins the first level so that a later reset has progress to clear. It then switches
 * the language from settings and checks that the levels screen, already open, turned right-to-left
 * with the Arabic typeface and that the settings text is Arabic. Finally it resets everything and
 * checks that the first level is no longer completed.
 */
package com.melsaro.start;

import static com.melsaro.start.MenuTest.started;
import static com.melsaro.start.MenuTest.tap;
import static com.melsaro.start.MenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.FontManager;
import com.melsaro.v1.core.Application;
import com.melsaro.v1.ui.LanguagePickActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import app.game.level.LevelManager;
import app.util.Language;

/** The v1 program's settings, with its language switch, and its language pick screen. */
@Config(application = Application.class)
public class V1SettingsLanguageTest extends SettingsLanguageTest {

    @Test
    public void settingsToggleSwitchLanguageAndReset() throws Exception {
        Activity levels = MenuTest.startV1();
        tapTheFirstLevel(levels);
        // win plays to the end the level that the tap on the first level started.
        V1PlayTest.win(levels, started());
        // "Done (1)" shows the win was counted, so the reset below has real progress to undo.
        assertEquals("Done (1)", text(levels.findViewById(R.id.app_levels_tab_completed)));
        Activity settings = openSettings(levels);

        // One tap is enough to switch from English to Arabic.
        tap(settings.findViewById(R.id.app_settings_language_btn));
        assertEquals(Language.ARABIC, AppCore.getLanguage());
        assertTrue(levels.getResources().getBoolean(R.bool.is_right_to_left));
        // The levels screen was opened before the switch, so its tab carrying the Arabic typeface
        // shows that screens already open are restyled.
        assertEquals(FontManager.getInstance().getTypeface(levels, Language.ARABIC),
                ((TextView) levels.findViewById(R.id.app_levels_tab_all)).getTypeface());
        assertEquals("الصوت", text(settings.findViewById(R.id.app_settings_sound_title)));

        resetAll(settings);
        // Index 0 is the level won above; once reset, it must read as not completed.
        assertFalse(LevelManager.getInstance().isCompleted(LevelManager.getInstance().getLevel(0)));
    }

    @Test
    public void languagePickRelocalizesTheOpenScreens() throws Exception {
        checkLanguagePick(MenuTest.startV1(), LanguagePickActivity.class);
    }
}
