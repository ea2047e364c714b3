/*
 * Checks v2's main menu through MenuTest helpers: its buttons, back, share and rating. The rating
 * flow runs twice on the same screen. Two stars and OK close the dialog without starting anything.
 * Five stars light every star up to the fifth, and OK then opens the store page for this package.
 */
package com.melsaro.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;

import com.melsaro.finddiffv1.R;
import com.melsaro.v2.ui.GameSettingsActivity;
import com.melsaro.v2.ui.ProfileActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.core.prefs.Preferences;

/** The v2 program's menu (the manifest's application). */
public class V2MenuTest extends MenuTest {

    @Test
    public void menuButtonsWork() throws Exception {
        checkMenu(startV2(), GameSettingsActivity.class, ProfileActivity.class);
    }

    @Test
    public void backOnTheMenuAsksThenSaysGoodbye() throws Exception {
        checkExit(startV2());
    }

    @Test
    public void shareOpensTheChooserWithTheStoreLink() throws Exception {
        checkShare(startV2());
    }

    @Test
    public void rateWithStarsOpensTheStoreOrLogs() throws Exception {
        Activity levels = startV2();
        // One launch has been counted by the rate manager since the start, before any rating is
        // given.
        assertEquals(1, Preferences.getInstance().getInt("A3RateUsManager_Launches", 0));
        tap(levels.findViewById(R.id.app_mm_rateus_btn));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.a3_rateus_star2).performClick();
        dialog.findViewById(R.id.a3_yesno_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        // A low rating starts no activity.
        assertNull(started());

        tap(levels.findViewById(R.id.app_mm_rateus_btn));
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.a3_rateus_star5).performClick();
        // Choosing the fifth star turns the first one on too, so the stars fill up to the chosen
        // one.
        assertEquals(R.drawable.a3_rate_staron, icon(dialog.findViewById(R.id.a3_rateus_star1)));
        dialog.findViewById(R.id.a3_yesno_dialog_ok).performClick();
        // The store link is built from the program's own package name.
        assertEquals("market://details?id=" + levels.getPackageName(), started().getDataString());
    }
}
