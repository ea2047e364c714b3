/*
 * Plays v1 levels through the real screens, moving the main looper's clock by hand so animations
 * and delays finish. openLevel walks a ProgramWalk from Splash to the levels screen and taps play;
 * reopen then taps a level cell by the name it shows and takes the next screen that starts.
 * Touches are built as MotionEvents on the two PhotoView pictures, with picture pixel coordinates
 * mapped through each picture's image matrix. openLevel sets the walk and levels fields, so it
 * must run before reopen or any other use of them; closeScreens ends the walk after each test.
 */
package com.melsaro.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdsManager;
import app.core.prefs.Preferences;
import app.event.AdEvents;
import app.game.spotdiff.SpotDiffGame;
import app.game.spotdiff.SpotDiffPuzzle;
import app.ui.util.Bounds;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.github.chrisbanes.photoview.PhotoView;
import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.core.AppEvents;
import com.melsaro.app3arabilib.core.AppState;
import com.melsaro.app3arabilib.service.store.billing.BillingClient;
import com.melsaro.finddiffv1.R;
import com.melsaro.v1.core.Application;
import com.melsaro.v1.spotdiff.ui.SpotDiffActivity;
import com.melsaro.v1.spotdiff.ui.views.SpecialDiffCounterView;
import com.melsaro.v1.spotdiff.ui.views.SpotDiffGameAnimationLayer;
import com.melsaro.v1.ui.GameLoadingActivity;
import com.melsaro.v1.ui.LevelsActivity;
import com.melsaro.v1.ui.ShopActivity;
import com.melsaro.v1.ui.Splash;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The v1 game screens, reached as a player reaches them: the program starts to the levels screen,
 * play, then a level of the shipped lvls.dat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class V1PlayTest {

    /**
     * Created by openLevel and closed after each test; it stays null in a test that never opens a
     * level.
     */
    private ProgramWalk walk;
    /**
     * The levels screen the walk reached last; reopen looks for level cells in it.
     */
    private Activity levels;

    @After
    public void closeScreens() {
        if (walk != null)
            walk.close();
    }

    @Test
    public void aLevelIsPlayedToItsEndAndItsProgressIsKept() throws Exception {
        SpotDiffActivity game = openLevel(0);
        // Read before any find, so a change at this point after the find shows the mark.
        int unmarked = pixel(game, 0, 23, 49);

        // The difference is found on the second picture, yet the first must show the same mark.
        spot(game, 1, "d1");
        // marked on both pictures (the ring's left edge), and the first star filled
        int marked = pixel(game, 0, 23, 49);
        assertNotEquals(unmarked, marked);
        assertEquals(marked, pixel(game, 1, 23, 49));
        assertStars(game, 1);

        ViewGroup layer = game.findViewById(R.id.app_game_animation_layer);
        int views = layer.getChildCount();
        // frames wait for the clock here, so the miss mark can be seen before its animation ends
        ShadowChoreographer.setPaused(true);
        // A miss at (5, 5), a point the tests use as outside every difference; with frames paused,
        // its mark is still one more child of the layer.
        tap(game, 1, 5, 5);
        assertEquals(views + 1, layer.getChildCount());
        ShadowChoreographer.setPaused(false);
        settle();
        // The miss fades the fifth life icon out and leaves the fourth untouched, so lives go from
        // the last icon down.
        assertEquals(0f, game.findViewById(R.id.app_game_life_icon5).getAlpha(), 0);
        assertEquals(1f, game.findViewById(R.id.app_game_life_icon4).getAlpha(), 0);
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // The miss also vibrates for 100 ms.
        assertEquals(100, shadowOf(vibrator).getMilliseconds());

        // back to the levels screen and into the level again: one found, one life lost
        game.findViewById(R.id.app_game_back_btn).performClick();
        assertTrue(game.isFinishing());
        // The found difference and the lost life are both still there after the level is opened
        // again.
        game = (SpotDiffActivity) reopen(0);
        assertStars(game, 1);
        assertEquals(marked, pixel(game, 1, 23, 49));
        assertEquals(0f, game.findViewById(R.id.app_game_life_icon5).getAlpha(), 0);

        // solve finds the remaining differences, so all five stars fill and the win dialog shows.
        Dialog end = solve(game);
        assertStars(game, 5);
        assertTitle(end, R.string.app_game_end_title_win);
    }

    @Test
    public void aHintPointsAtAnUnfoundDifferenceAndWithNoneLeftRateUsVideoAndShopFollow() throws Exception {
        SpotDiffActivity game = openLevel(0);
        List<Bounds<Integer>> hinted = new ArrayList<>();
        // Records the region each hint points at, through the game's HINT_SHOW event.
        AdEvents.AdEventListener hints = (src, key, data) -> hinted.add(((SpotDiffGame.HintEvent) data).getRegion());
        AppEvents.bus.addListener(SpotDiffGame.GameEventType.HINT_SHOW, hints);
        // Four of the five differences are found, so each later hint can only point at d5.
        for (String diff : new String[]{"d1", "d2", "d3", "d4"})
            spot(game, 0, diff);

        SpotDiffGameAnimationLayer layer = game.findViewById(R.id.app_game_animation_layer);
        TextView count = game.findViewById(R.id.app_game_hint_count);
        // The count goes 3, 2, 1, 0, so a player starts with 4 hints; 100 ms is enough to catch
        // the particles still running, and settle then ends them.
        for (int left = 3; left >= 0; left--) {
            game.findViewById(R.id.app_game_hint_btn).performClick();
            idle(100);
            assertTrue(layer.isParticleRunning());
            assertEquals(String.valueOf(left), count.getText().toString());
            settle();
        }
        assertEquals(Collections.nCopies(4, game.getGame().regionFor("d5")), hinted);

        // none left: rate us opens the store page and gives one hint
        View offer = game.findViewById(R.id.app_game_hint_ad_view);
        assertEquals(View.VISIBLE, offer.getVisibility());
        assertEquals(View.GONE, count.getVisibility());
        // With no hints left the offer icon goes rate, then video, then shop.
        assertOffer(game, R.drawable.app_hind_rate);
        game.findViewById(R.id.app_game_hint_btn).performClick();
        // The yes/no dialog's ok confirms the rate offer, which starts the store page.
        ShadowDialog.getLatestDialog().findViewById(R.id.a3_yesno_dialog_ok).performClick();
        assertEquals("market://details?id=" + game.getPackageName(), MenuTest.started().getDataString());
        settle();
        // Rating gave one hint, and the next click spends it.
        assertEquals("1", count.getText().toString());
        game.findViewById(R.id.app_game_hint_btn).performClick();
        settle();

        // then a rewarded video gives one, shown at once
        assertOffer(game, R.drawable.app_hind_ad);
        game.findViewById(R.id.app_game_hint_btn).performClick();
        settle();
        // Four plain hints, the one from rating and the one from the video make six events.
        assertEquals(6, hinted.size());
        AppEvents.bus.removeListener(SpotDiffGame.GameEventType.HINT_SHOW, hints);
        assertEquals(View.VISIBLE, offer.getVisibility());

        // then the shop
        assertOffer(game, R.drawable.app_hind_shop);
        game.findViewById(R.id.app_game_hint_btn).performClick();
        // The shop offer opens the shop screen next.
        assertTrue(walk.next() instanceof ShopActivity);
    }

    @Test
    public void theZoomButtonAndAPinchZoomBothPicturesAndTheThemeButtonSwitchesTheColoursForGood() throws Exception {
        SpotDiffActivity game = openLevel(0);

        game.findViewById(R.id.app_game_zoom).performClick();
        settle();
        // The zoom button takes both pictures to twice their scale, not only the one on screen.
        assertEquals(2f, photo(game, 0).getScale(), 0.001f);
        assertEquals(2f, photo(game, 1).getScale(), 0.001f);
        ImageView zoom = game.findViewById(R.id.app_game_zoom);
        assertEquals(R.drawable.app_zoomout, shadowOf(zoom.getDrawable()).getCreatedFromResId());
        zoom.performClick();
        settle();
        assertEquals(1f, photo(game, 1).getScale(), 0.001f);

        // After zooming back out, a pinch on the second picture alone makes it bigger.
        pinch(photo(game, 1));
        settle();
        assertTrue(photo(game, 1).getScale() > 1.2f);
        // Equal display matrices show the first picture follows the second's zoom and pan.
        assertEquals(matrix(photo(game, 1)), matrix(photo(game, 0)));

        View bar = game.findViewById(R.id.app_game_top_bar_bg);
        assertEquals(game.getColor(R.color.app_game_main_bar), ((ColorDrawable) bar.getBackground()).getColor());
        game.findViewById(R.id.app_game_theme_btn).performClick();
        assertEquals(game.getColor(R.color.app_game_main_bar2), ((ColorDrawable) bar.getBackground()).getColor());
        game.findViewById(R.id.app_game_back_btn).performClick();
        // The theme chosen stays when another level is opened.
        game = (SpotDiffActivity) reopen(1);
        bar = game.findViewById(R.id.app_game_top_bar_bg);
        assertEquals(game.getColor(R.color.app_game_main_bar2), ((ColorDrawable) bar.getBackground()).getColor());
    }

    @Test
    public void aLevelThatIsNotPackedShowsTheDownloadThenItsFailureAndContinueClosesTheGame() throws Exception {
        // the last shipped level is on the image server: it opens once the seven before it are won
        SpotDiffActivity game = openLevel(0);
        // Each win goes back through the menu and opens the next level; after order 7 the game is
        // the eighth level.
        for (int order = 1; order <= 7; order++) {
            press(solve(game), R.id.app_game_end_menu);
            game = (SpotDiffActivity) reopen(order);
        }

        TextView message = game.findViewById(R.id.app_level_downloading_msg);
        // While the level downloads, its message shows and the play area is hidden.
        assertEquals(View.VISIBLE, ((View) message.getParent()).getVisibility());
        assertEquals(View.INVISIBLE, game.findViewById(R.id.app_game_play_area).getVisibility());
        // Settling lets the download end, here in its failure message.
        ProgramWalk.settle();
        assertEquals(game.getString(R.string.app_download_level_dialog_message_fail), message.getText().toString());
        TextView button = game.findViewById(R.id.app_level_downloading_ok);
        assertEquals(game.getString(R.string.app_download_level_dialog_continue), button.getText().toString());
        button.performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void theGameEndDialogShowsTheResultRankAndRewardsAndItsButtonsLeadOn() throws Exception {
        SpotDiffActivity game = openLevel(0);
        // no lives: a loss, with continue (rewarded video), replay and menu
        Dialog end = lose(game);
        assertTitle(end, R.string.app_game_end_title_lose);
        assertButtons(end, R.id.app_game_end_continue_level, R.id.app_game_end_replay_level, R.id.app_game_end_menu);
        press(end, R.id.app_game_end_replay_level);
        settle();
        assertFalse(end.isShowing());
        end = lose(game);
        press(end, R.id.app_game_end_continue_level);
        settle();
        assertFalse(end.isShowing());
        // Continue gives the lives back: the fifth icon is full again.
        assertEquals(1f, game.findViewById(R.id.app_game_life_icon5).getAlpha(), 0);

        // a win: rank progress, then menu back to the levels screen
        end = solve(game);
        assertTitle(end, R.string.app_game_end_title_win);
        assertButtons(end, R.id.app_game_end_next_level, R.id.app_game_end_menu);
        // The first win fills the rank bar's secondary progress to 60.
        assertEquals(60, (int) ((RoundCornerProgressBar) end.findViewById(R.id.app_game_end_progress_rank_progress)).getSecondaryProgress());
        press(end, R.id.app_game_end_menu);
        assertTrue(game.isFinishing());

        // the second win ranks up, with a hint as reward
        game = (SpotDiffActivity) reopen(1);
        end = solve(game);
        assertEquals("2", ((TextView) end.findViewById(R.id.app_rank_badge_text)).getText().toString());
        assertEquals(1f, end.findViewById(R.id.app_game_end_progress_rewards_area).getAlpha(), 0);
        assertEquals("+1 hints", ((TextView) end.findViewById(R.id.app_game_end_reward_hints_text)).getText().toString());
        // The hint reward is added to the game's count: 4 a player starts with plus 1 makes 5.
        assertEquals("5", ((TextView) game.findViewById(R.id.app_game_hint_count)).getText().toString());
        press(end, R.id.app_game_end_menu);

        // after the third the next level is special: a rewarded video opens it, with ten stars
        game = (SpotDiffActivity) reopen(2);
        end = solve(game);
        assertButtons(end, R.id.app_game_end_next_special_level, R.id.app_game_end_next_level, R.id.app_game_end_menu);
        press(end, R.id.app_game_end_next_special_level);
        settle();
        assertFalse(end.isShowing());
        // The special level shows its own difference counter in the counter container.
        assertTrue(find(game.findViewById(R.id.app_game_diff_counter_container), SpecialDiffCounterView.class) != null);
        end = solve(game);
        assertEquals("+3 hints", ((TextView) end.findViewById(R.id.app_game_end_reward_hints_text)).getText().toString());
    }

    /** Ads follow the consent, and none shows once the remove-ads product is bought in the shop. */
    @Test
    public void nextGoesThroughTheLoadingScreenWithItsInterstitialToTheNextLevel() throws Exception {
        SpotDiffActivity game = openLevel(0);
        // Opening a level has shown the consent form and left ads non-personalized.
        assertTrue(Preferences.getInstance().getBoolean("A3AdsManager_ConsentFormShown", false));
        assertFalse(AppCore.getAds().areAdsPersonalized());
        List<Integer> shownAt = new ArrayList<>();
        // Records the loading bar's progress on screen each time an interstitial opens.
        AdEvents.AdEventListener interstitial = (src, key, data) ->
                shownAt.add(((ProgressBar) AppCore.getCurrentActivity().findViewById(R.id.tf_loading_progress)).getProgress());
        AppEvents.bus.addListener(AdsManager.AdEventType.INTER_AD_OPENED, interstitial);
        // the config's frequency: an interstitial once two games are played
        press(lose(game), R.id.app_game_end_replay_level);
        settle();
        press(solve(game), R.id.app_game_end_next_level);

        Activity loading = walk.next();
        assertTrue(loading instanceof GameLoadingActivity);
        // A single interstitial opened, when the loading bar stood at 50.
        assertEquals(Collections.singletonList(50), shownAt);
        assertEquals(100, ((ProgressBar) loading.findViewById(R.id.tf_loading_progress)).getProgress());
        assertTrue(loading.isFinishing());
        // Android hands the loading screen's result back to the game
        shadowOf(game).receiveResult(loading.getIntent(), shadowOf(loading).getResultCode(), shadowOf(loading).getResultIntent());
        settle();
        // The game now plays order 1, the second level, with no stars filled.
        assertEquals(1, game.getGame().getAchievement().getOrder());
        assertStars(game, 0);

        game.findViewById(R.id.app_game_back_btn).performClick();
        levels.findViewById(R.id.app_levels_noads_btn).performClick();
        Activity shop = walk.next();
        View removeAds = ((ListView) shop.findViewById(R.id.app_shop_product_list)).getChildAt(0);
        // The first product in the shop is remove ads.
        assertEquals(shop.getString(R.string.app_shop_remove_ads), ((TextView) removeAds.findViewById(R.id.app_shop_product_hint_lbl)).getText().toString());
        // Only this buy is answered paid; later buys in the test are unpaid again.
        BillingClient.answerPaid(true);
        removeAds.findViewById(R.id.app_shop_product_btn).performClick();
        BillingClient.answerPaid(false);
        shop.onBackPressed();
        // a third and a fourth game: the loading screen shows no interstitial now
        game = (SpotDiffActivity) reopen(1);
        press(lose(game), R.id.app_game_end_replay_level);
        settle();
        press(solve(game), R.id.app_game_end_next_level);
        loading = walk.next();
        AppEvents.bus.removeListener(AdsManager.AdEventType.INTER_AD_OPENED, interstitial);
        // No second interstitial: the list still holds only the first one.
        assertEquals(Collections.singletonList(50), shownAt);
        // the bar fills all the same
        assertEquals(100, ((ProgressBar) loading.findViewById(R.id.tf_loading_progress)).getProgress());
        assertTrue(loading.isFinishing());
    }

    // ---- the program's own screens

    private SpotDiffActivity openLevel(int order) throws Exception {
        // Marked done first, so a level cell opens the game and not the tutorial.
        AppState.get().setTutorialDone(true);
        walk = new ProgramWalk("v1-play");
        // from returns every screen it reached; the last one is the levels screen.
        List<Activity> reached = walk.from(Splash.class, LevelsActivity.class);
        levels = reached.get(reached.size() - 1);
        levels.findViewById(R.id.app_mm_play_btn).performClick();
        ProgramWalk.settle();
        // A negative order stops at the levels screen and returns null.
        return order < 0 ? null : (SpotDiffActivity) reopen(order);
    }

    /** Taps the level, by the number on its cell, on the levels screen's open levels. */
    private Activity reopen(int order) throws Exception {
        ProgramWalk.settle();
        // The cell name is the string resource filled with order + 1 in English, so order 0 looks
        // for the cell named with 1.
        String name = String.format(Locale.ENGLISH, levels.getString(R.string.app_level_view_name), order + 1);
        RecyclerView grid = find(levels.getWindow().getDecorView(), RecyclerView.class);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (name.contentEquals(((TextView) grid.getChildAt(i).findViewById(R.id.app_level_name)).getText())) {
                grid.getChildAt(i).performClick();
                // A second of looper time passes before the screen the click started is taken from
                // the walk.
                idle(1000);
                return walk.next();
            }
        }
        // Reached when no shown cell has that name.
        throw new AssertionError(name + " is not among the open levels");
    }

    /** A finger's tap on a picture (0 the first, 1 the second) at a point in picture pixels. */
    private static void tap(Activity game, int picture, int x, int y) {
        PhotoView photo = photo(game, picture);
        float[] point = {x, y};
        // Maps the picture pixel to view coordinates through a copy of the image matrix, so the
        // picture's own matrix is not changed.
        new Matrix(photo.getImageMatrix()).mapPoints(point);
        long now = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        // Down and up at the same point 50 ms apart make a tap, not a drag; 400 ms then let the
        // game handle it.
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point[0], point[1], 0));
        idle(400);
    }

    /** Two fingers spreading apart over the middle of a picture. */
    private static void pinch(PhotoView photo) {
        float cx = photo.getWidth() / 2f;
        float cy = photo.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        // The first finger goes down alone, 90 px left of the middle.
        photo.dispatchTouchEvent(fingers(start, 0, MotionEvent.ACTION_DOWN, cx, cy, 1, 90));
        // The second finger, at pointer index 1, goes down 90 px right of the middle.
        photo.dispatchTouchEvent(fingers(start, 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 2, 90));
        // The fingers spread from 100 to 150 px either side of the middle, in steps of 10 px every
        // 10 ms.
        for (int span = 100; span <= 150; span += 10) {
            photo.dispatchTouchEvent(fingers(start, span, MotionEvent.ACTION_MOVE, cx, cy, 2, span));
        }
        // The second finger lifts, then the first, both at 150 px from the middle.
        photo.dispatchTouchEvent(fingers(start, 160, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 2, 150));
        photo.dispatchTouchEvent(fingers(start, 170, MotionEvent.ACTION_UP, cx, cy, 1, 150));
    }

    private static MotionEvent fingers(long start, long at, int action, float cx, float cy, int count, float half) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits half left of the middle and any other pointer half right, so a count
            // of 1 gives only the left finger.
            coords[i].x = i == 0 ? cx - half : cx + half;
            coords[i].y = cy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The event is timed at start + at, with the rest left at zero except x and y precision of
        // 1.
        return MotionEvent.obtain(start, start + at, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static PhotoView photo(Activity game, int picture) {
        // Picture 0 is the first image view and any other number the second; the PhotoView is
        // found inside it.
        return find(game.findViewById(picture == 0 ? R.id.app_play_area_image_1 : R.id.app_play_area_image_2), PhotoView.class);
    }

    static Matrix matrix(PhotoView photo) {
        Matrix matrix = new Matrix();
        // Copies the display matrix into a new Matrix, so two pictures' matrices can be compared
        // by equality.
        photo.getDisplayMatrix(matrix);
        return matrix;
    }

    private static int pixel(Activity game, int picture, int x, int y) {
        // Reads the drawable's bitmap at picture coordinates, not the screen.
        return ((BitmapDrawable) photo(game, picture).getDrawable()).getBitmap().getPixel(x, y);
    }

    /** A tap on the middle of the named difference, on one picture; then its animations run. */
    private static void spot(SpotDiffActivity game, int picture, String diff) {
        Bounds<Integer> region = game.getGame().regionFor(diff);
        // The middle uses integer division: a region at x 10 with width 21 is tapped at x 20.
        tap(game, picture, region.getPosition().getX() + region.getSize().getWidth() / 2,
                region.getPosition().getY() + region.getSize().getHeight() / 2);
        settle();
    }

    /** Misses five times: the level is lost. */
    static Dialog lose(SpotDiffActivity game) {
        // Every miss is at (5, 5) on the first picture and settled before the next, and the last
        // opens the game end dialog.
        for (int i = 0; i < 5; i++) {
            tap(game, 0, 5, 5);
            settle();
        }
        return ShadowDialog.getLatestDialog();
    }

    /** Finds every difference of the level, one after the other. */
    static Dialog solve(SpotDiffActivity game) {
        // Walks a copy of the unfound list, so finds during the loop do not change the list being
        // walked.
        for (String diff : new ArrayList<>(((SpotDiffPuzzle) game.getGame().getAchievement()).getUnfoundDiffs())) {
            spot(game, 0, diff);
        }
        return ShadowDialog.getLatestDialog();
    }

    /** Plays the level that the levels screen started to a win; the game end's menu button leads back with the game's result. */
    static void win(Activity levels, Intent intent) throws Exception {
        // Starts the game the levels screen asked for, wins it, leaves by menu and hands its
        // result back to the levels screen.
        SpotDiffActivity game = (SpotDiffActivity) ProgramWalk.start(intent);
        ProgramWalk.settle();
        press(solve(game), R.id.app_game_end_menu);
        ProgramWalk.returnTo(game, levels);
    }

    /** A tap on a game-end button: on the plain button that lies over its picture and title. */
    static void press(Dialog end, int button) {
        // The click goes to the inner plain button of the labeled image button.
        end.findViewById(button).findViewById(R.id.a3_labeled_image_button_button).performClick();
    }

    private static void assertTitle(Dialog end, int title) {
        assertTrue(end.isShowing());
        assertEquals(end.getContext().getString(title), ((TextView) end.findViewById(R.id.app_game_end_title)).getText().toString());
    }

    /** Exactly these of the five buttons show, faded in. */
    private static void assertButtons(Dialog end, int... shown) {
        List<Integer> expected = new ArrayList<>();
        for (int id : shown) expected.add(id);
        for (int id : new int[]{R.id.app_game_end_next_level, R.id.app_game_end_next_special_level,
                R.id.app_game_end_continue_level, R.id.app_game_end_replay_level, R.id.app_game_end_menu}) {
            View button = end.findViewById(id);
            // A button counts only when visible and fully faded in, so one still fading in fails;
            // the message names the button's resource.
            boolean visible = button.getVisibility() == View.VISIBLE && button.getAlpha() == 1f;
            assertEquals(end.getContext().getResources().getResourceEntryName(id), expected.contains(id), visible);
        }
    }

    private static void assertOffer(Activity game, int icon) {
        ImageView offer = game.findViewById(R.id.app_game_hint_ad_btn);
        assertEquals(icon, shadowOf(offer.getDrawable()).getCreatedFromResId());
    }

    private static void assertStars(Activity game, int filled) {
        for (int i = 1; i <= 5; i++) {
            // Star views are looked up by name, app_game_diff_icon1 to 5; the first filled of them
            // must show the active star.
            ImageView star = game.findViewById(game.getResources().getIdentifier("app_game_diff_icon" + i, "id", game.getPackageName()));
            assertEquals(i <= filled ? R.drawable.app_star : R.drawable.app_star_inactive, shadowOf(star.getDrawable()).getCreatedFromResId());
        }
    }

    private static void idle(long ms) {
        // Moves the main looper's clock ahead by the given time, running what falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the game's animations, particles and delays run to their end. */
    private static void settle() {
        // Ten seconds of looper time.
        idle(10_000);
    }

    private static <T> T find(View view, Class<T> type) {
        // Depth first, the view itself before its children; null when no view of the type is
        // found.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
