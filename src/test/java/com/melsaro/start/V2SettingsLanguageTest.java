/*
 * Checks the v2 settings and language screens with helpers from SettingsLanguageTest, starting at
 * the levels screen from MenuTest.startV2. Winning the first level raises the score past
 * LifeManager.blockSize, the language button is disabled, and resetting all brings the score back
 * to exactly blockSize.
 */
package com.melsaro.start;

import static com.melsaro.start.MenuTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.finddiffv1.R;
import com.melsaro.v2.ui.LanguagePickActivity;

import org.junit.Test;

import app.game.levels.LifeManager;

/** The v2 program's settings, whose language button is off, and its language pick screen. */
public class V2SettingsLanguageTest extends SettingsLanguageTest {

    @Test
    public void settingsToggleAndReset() throws Exception {
        Activity levels = MenuTest.startV2();
        tapTheFirstLevel(levels);
        V2PlayTest.win(levels, started());
        // The score must rise above its starting value, or the reset check below would pass
        // without undoing anything.
        assertTrue(AppCore.getGameManager().getSettings().getScore() > LifeManager.blockSize);
        Activity settings = openSettings(levels);
        assertFalse(settings.findViewById(R.id.app_settings_language_btn).isEnabled());

        resetAll(settings);
        assertEquals(LifeManager.blockSize, AppCore.getGameManager().getSettings().getScore());
    }

    @Test
    public void languagePickRelocalizesTheOpenScreens() throws Exception {
        checkLanguagePick(MenuTest.startV2(), LanguagePickActivity.class);
    }
}
