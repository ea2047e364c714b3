/*
 * Runs the shared shop and profile checks on the v2 program, opened at its levels screen by
 * MenuTest.startV2. The shop is checked against five product titles, and the profile's sign-in tap
 * must end in an alert.
 */
package com.melsaro.start;

import static com.melsaro.start.MenuTest.tap;
import static com.melsaro.start.MenuTest.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.melsaro.app3arabilib.service.games.GameHelper;
import com.melsaro.finddiffv1.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The v2 program's shop and profile (the manifest's application). */
public class V2ShopProfileTest extends ShopProfileTest {

    @Test
    public void shopListsProductsAnswersUnpaidAndAPaidBuyGivesHints() throws Exception {
        checkShop(MenuTest.startV2(), "Unlimited pass", "Remove ads", "15 hints", "60 hints", "280 hints");
    }

    /** Sign-in (a stand-in) fails, and the profile says why. */
    @Test
    public void profileShowsRankSignInFailureLeaderboardAndShare() throws Exception {
        Activity profile = openProfile(MenuTest.startV2());
        checkProfile(profile);
        tap(profile.findViewById(R.id.app_profile_signin));
        // The alert's message must equal GameHelper.NOT_AVAILABLE exactly.
        assertEquals(GameHelper.NOT_AVAILABLE, text(ShadowDialog.getLatestDialog().findViewById(R.id.a3_alert_dialog_msg)));
    }
}
