package com.melsaro.start;

import static com.melsaro.start.MenuTest.grid;
import static com.melsaro.start.MenuTest.started;
import static com.melsaro.start.MenuTest.tap;
import static com.melsaro.start.MenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.melsaro.app3arabilib.core.AppState;
import com.melsaro.app3arabilib.service.store.billing.BillingClient;
import com.melsaro.finddiffv1.R;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop behind the levels screen's no-ads button (the configured products, a buy the store
 * answers unpaid, restore, the hints of a paid buy, no VIP banner) and the profile behind the
 * menu (rank, leaderboard, share), in V1ShopProfileTest and V2ShopProfileTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ShopProfileTest {

    /**
     * The billing answer is shared static state; it goes back to unpaid after every test, so a
     * paid answer never reaches the next test.
     */
    @After
    public void answerUnpaid() {
        BillingClient.answerPaid(false);
    }

    /**
     * The products in the shop's order; a buy of the 15 hints, which the store answers unpaid,
     * then paid at the test's word: the game's hint count then shows the 4 a player starts with
     * and the 15.
     */
    protected static void checkShop(Activity levels, String... products) throws Exception {
        // Play first shows the levels screen, where the no-ads button opens the shop.
        tap(levels.findViewById(R.id.app_mm_play_btn));
        ProgramWalk.settle();
        tap(levels.findViewById(R.id.app_levels_noads_btn));
        Activity shop = ProgramWalk.start(started());
        ProgramWalk.settle();
        ListView list = shop.findViewById(R.id.app_shop_product_list);
        List<String> labels = new ArrayList<>();
        View hints = null;
        // A ListView holds only the rows laid out on screen, so every product must fit in the
        // 640dp-high window to be counted.
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(text(list.getChildAt(i).findViewById(R.id.app_shop_product_hint_lbl)));
            // If no row reads "15 hints", hints stays null and the price check below throws.
            if (labels.get(i).equals("15 hints"))
                hints = list.getChildAt(i);
        }
        // The order is checked as well as the set of products.
        assertEquals(List.of(products), labels);
        assertEquals(BillingClient.PRICE, text(hints.findViewById(R.id.app_shop_product_price)));
        assertEquals(View.GONE, shop.findViewById(R.id.app_shop_vip_view).getVisibility());

        tap(hints.findViewById(R.id.app_shop_product_btn));
        assertEquals(BillingClient.NOT_AVAILABLE, ShadowToast.getTextOfLatestToast());
        // Restore shows the same text as the unpaid buy, so the toast count shows a new toast
        // came.
        int toasts = ShadowToast.shownToastCount();
        tap(shop.findViewById(R.id.app_shop_restore_btn));
        assertEquals(BillingClient.NOT_AVAILABLE, ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.shownToastCount() > toasts);

        // From here the store answers paid, until the @After resets it.
        BillingClient.answerPaid(true);
        tap(hints.findViewById(R.id.app_shop_product_btn));
        shop.onBackPressed();
        // Marked done so the tap on the first level starts the game rather than the tutorial.
        AppState.get().setTutorialDone(true);
        tap(grid(levels).getChildAt(0));
        Activity game = ProgramWalk.start(started());
        ProgramWalk.settle();
        // The 4 hints a player starts with plus the 15 bought: 19.
        assertEquals("19", text(game.findViewById(R.id.app_game_hint_count)));
    }

    /**
     * Opens the profile from the menu and lets it settle.
     */
    protected static Activity openProfile(Activity levels) throws Exception {
        tap(levels.findViewById(R.id.app_mm_profile_btn));
        Activity profile = ProgramWalk.start(started());
        ProgramWalk.settle();
        return profile;
    }

    /**
     * A first start: rank 1 with no progress yet (the stats of played games in the services
     * tests); the leaderboard asks to sign in first; share.
     */
    protected static void checkProfile(Activity profile) {
        assertEquals("1", text(profile.findViewById(R.id.app_rank_badge_text)));
        // With no progress yet the rank progress bar is hidden but keeps its space.
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.app_profile_rank_progress).getVisibility());

        tap(profile.findViewById(R.id.app_profile_leaderboard_btn));
        // No player is signed in during tests, so the leaderboard only shows this toast.
        assertEquals(profile.getString(R.string.app_profile_not_signedin), ShadowToast.getTextOfLatestToast());
        tap(profile.findViewById(R.id.app_profile_share_btn));
        MenuTest.assertShared(started());
    }
}
