package com.melsaro.start;

import static com.melsaro.start.MenuTest.started;
import static com.melsaro.start.MenuTest.tap;
import static com.melsaro.start.MenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.service.games.GameHelper;
import com.melsaro.app3arabilib.service.store.billing.BillingClient;
import com.melsaro.finddiffv1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The shop behind the levels screen's no-ads button (products, a buy the store answers unpaid,
 * restore, no VIP banner) and the profile behind the menu (rank, sign-in, leaderboard,
 * share).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopProfileTest {

    @Test
    @Config(application = com.melsaro.v1.core.Application.class)
    public void v1ShopListsProductsAndAnswersUnpaid() throws Exception {
        checkShop(MenuTest.startV1());
    }

    @Test
    public void v2ShopListsProductsAndAnswersUnpaid() throws Exception {
        checkShop(MenuTest.startV2());
    }

    private static void checkShop(Activity levels) throws Exception {
        tap(levels.findViewById(R.id.app_mm_play_btn));
        ProgramWalk.settle();
        tap(levels.findViewById(R.id.app_levels_noads_btn));
        Activity shop = ProgramWalk.start(started());
        ProgramWalk.settle();
        ListView products = shop.findViewById(R.id.app_shop_product_list);
        assertEquals(AppCore.getStore().getProducts().size(), products.getAdapter().getCount());
        View row = products.getChildAt(0);
        assertEquals(BillingClient.PRICE, text(row.findViewById(R.id.app_shop_product_price)));
        assertEquals(View.GONE, shop.findViewById(R.id.app_shop_vip_view).getVisibility());

        tap(row.findViewById(R.id.app_shop_product_btn));
        assertEquals(BillingClient.NOT_AVAILABLE, ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        tap(shop.findViewById(R.id.app_shop_restore_btn));
        assertEquals(BillingClient.NOT_AVAILABLE, ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.shownToastCount() > toasts);
    }

    @Test
    @Config(application = com.melsaro.v1.core.Application.class)
    public void v1ProfileShowsRankAndSignInPaths() throws Exception {
        checkProfile(openProfile(MenuTest.startV1()), null);
    }

    @Test
    public void v2ProfileShowsRankAndSignInPaths() throws Exception {
        checkProfile(openProfile(MenuTest.startV2()), GameHelper.NOT_AVAILABLE);
    }

    private static Activity openProfile(Activity levels) throws Exception {
        tap(levels.findViewById(R.id.app_mm_profile_btn));
        Activity profile = ProgramWalk.start(started());
        ProgramWalk.settle();
        return profile;
    }

    /**
     * A first start: rank 1 with no progress yet (the stats of played games in ServicesTest);
     * sign-in (a stand-in) fails with the given message, or none on v1, which shows no sign-in error.
     */
    private static void checkProfile(Activity profile, String signInError) {
        assertEquals("1", text(profile.findViewById(R.id.app_rank_badge_text)));
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.app_profile_rank_progress).getVisibility());

        tap(profile.findViewById(R.id.app_profile_leaderboard_btn));
        assertEquals(profile.getString(R.string.app_profile_not_signedin), ShadowToast.getTextOfLatestToast());
        tap(profile.findViewById(R.id.app_profile_signin));
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals(signInError, shown == null ? null : text(shown.findViewById(R.id.a3_alert_dialog_msg)));
        tap(profile.findViewById(R.id.app_profile_share_btn));
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }
}
