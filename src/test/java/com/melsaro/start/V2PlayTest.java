/*
 * Drives v2's game screens through one ProgramWalk. Each test starts at Splash, reaches
 * LevelsActivity, opens a level and plays it with touch events on the first picture, converting
 * picture pixels to view coordinates. showLevels must run before tapLevel, because it sets the
 * shared levels field that tapLevel and returnTo rely on; walk.next then hands back the screen
 * started last. win, level, tapDiffs, tap and press are package-visible for the other v2 tests.
 * After each test the billing answer goes back to unpaid and the walk is closed.
 */
package com.melsaro.start;

import static com.melsaro.start.ProgramWalk.returnTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.chrisbanes.photoview.PhotoView;
import com.melsaro.app3arabilib.core.AppEvents;
import com.melsaro.app3arabilib.core.AppState;
import com.melsaro.app3arabilib.games.v2.game.GameController;
import com.melsaro.app3arabilib.service.store.billing.BillingClient;
import com.melsaro.app3arabilib.views.advanced.A3ZoomablePhoto;
import com.melsaro.app3arabilib.views.base.A3LabeledImageButton;
import com.melsaro.app3arabilib.views.colorable.A3GradientView;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.PreferencesManager;
import com.melsaro.v2.model.entities.GameLevel;
import com.melsaro.v2.spotdiff.ui.GameEndActivity;
import com.melsaro.v2.spotdiff.ui.SpotDiffActivity;
import com.melsaro.v2.ui.LevelsActivity;
import com.melsaro.v2.ui.ShopActivity;
import com.melsaro.v2.ui.Splash;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.event.AdEvents;
import app.game.levels.LifeManager;

/**
 * The v2 game screens, reached as a player reaches them: the program starts to the levels screen,
 * play shows the levels and a tap on a level opens the game (the tutorial marked done, as it marks
 * itself). Taps land on the first picture at a point given in picture pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class V2PlayTest {

    /**
     * Shared by every helper; next hands back the screen that the last action started.
     */
    private final ProgramWalk walk = new ProgramWalk("v2-play");
    /**
     * Set by showLevels; tapLevel finds the level list in it, and the tests come back to it once a
     * game closes.
     */
    private LevelsActivity levels;

    /** The screens close as Android closes them, so none keeps hearing the app's events. */
    @After
    public void closeScreens() {
        // A paid answer set by one test would otherwise carry over into the next.
        BillingClient.answerPaid(false);
        walk.close();
    }

    @Test
    public void foundDifferencesAndMissesAreMarkedKeptAndEndTheLevel() throws Exception {
        SpotDiffActivity game = openLevel(1);
        GameLevel level = level(game);
        // Copies are taken so that sameAs below compares against the pictures as they were before
        // the find.
        Bitmap first = picture(game, R.id.app_play_area_image_1).copy(Bitmap.Config.ARGB_8888, false);
        Bitmap second = picture(game, R.id.app_play_area_image_2).copy(Bitmap.Config.ARGB_8888, false);

        // Finding d1 redraws both pictures with a mark, lights the first star and leaves the
        // second inactive.
        tapDiffs(game, "d1");
        assertEquals(List.of("d1"), level.getFoundDiffs());
        assertFalse(first.sameAs(picture(game, R.id.app_play_area_image_1)));
        assertFalse(second.sameAs(picture(game, R.id.app_play_area_image_2)));
        assertIcon(R.drawable.app_star, game.findViewById(R.id.app_game_diff_icon1));
        assertIcon(R.drawable.app_star_inactive, game.findViewById(R.id.app_game_diff_icon2));

        // A miss is drawn as a view added to the animation layer, so the listener collects each
        // mark in the order it appears.
        List<View> marks = new ArrayList<>();
        ((ViewGroup) game.findViewById(R.id.app_game_animation_layer)).setOnHierarchyChangeListener(added(marks));
        // Picture point (398, 318) lies in no difference. One miss vibrates for 100 ms and takes
        // lives from 5 to 4, so the fifth life icon fades to 0 while the fourth stays at 1.
        tap(game, 398, 318);
        assertIcon(R.drawable.app_diff_miss, marks.get(0));
        assertEquals(100, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(4, level.getRemainingLives());
        assertEquals(0f, game.findViewById(R.id.app_game_life_icon5).getAlpha(), 0f);
        assertEquals(1f, game.findViewById(R.id.app_game_life_icon4).getAlpha(), 0f);

        // Back to the levels, then the same level again: its star and lives come back.
        game.findViewById(R.id.app_game_back_btn).performClick();
        // The level is left by its back button and opened again from the levels screen, to check
        // that the found star and the lost life were kept.
        returnTo(game, levels);
        game = tapLevel(1);
        assertIcon(R.drawable.app_star, game.findViewById(R.id.app_game_diff_icon1));
        assertEquals(0f, game.findViewById(R.id.app_game_life_icon5).getAlpha(), 0f);

        // The four remaining differences end the level, and the next screen is the end screen with
        // the win title.
        tapDiffs(game, "d2", "d3", "d4", "d5");
        GameEndActivity end = (GameEndActivity) walk.next();
        assertEquals(game.getString(R.string.app_game_end_title_win), text(end, R.id.app_game_end_title));
    }

    @Test
    public void aHintPointsAtAnUnfoundDifferenceThenShareRateVideoAndShopFollow() throws Exception {
        SpotDiffActivity game = openLevel(1);
        // Four are found so that d5 is the only difference left for the hint to point at.
        tapDiffs(game, "d1", "d2", "d3", "d4");
        final List<Object> shown = new ArrayList<>();
        // The listener records the bounds each HINT_SHOW event carries. It is removed right after
        // the tap so it hears no later events.
        AdEvents.AdEventListener hints = (sender, key, data) -> shown.add(((GameController.HintEvent) data).getBounds());
        AppEvents.bus.addListener(GameController.GameEventType.HINT_SHOW, hints);
        tapHint(game);
        AppEvents.bus.removeListener(GameController.GameEventType.HINT_SHOW, hints);
        // assertSame checks that the event carries the very bounds object the game finds for d5.
        assertSame(game.getGame().findDiffBounds("d5"), shown.get(0));
        // One hint used leaves 3, and the label shows it; the loop below spends the three left.
        assertEquals(3, LifeManager.getInstance().getHints());
        assertEquals("3", text(game, R.id.app_game_hint_count));

        for (int i = 0; i < 3; i++) {
            tapHint(game);
        }
        // With no hints left: share (a hint), rate us (a hint), a rewarded video (used at once), the shop.
        assertIcon(R.drawable.app_hind_share, game.findViewById(R.id.app_game_hint_ad_btn));
        // With no hints left, share plus OK gives one hint (count 1), which the next tap spends.
        tapHint(game);
        ShadowDialog.getLatestDialog().findViewById(R.id.a3_yesno_dialog_ok).performClick();
        ProgramWalk.settle();
        assertEquals(1, LifeManager.getInstance().getHints());
        tapHint(game);
        assertIcon(R.drawable.app_hind_rate, game.findViewById(R.id.app_game_hint_ad_btn));
        // Three stars and OK give one more hint, so the count is back at 1.
        tapHint(game);
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.a3_rateus_star3).performClick();
        rate.findViewById(R.id.a3_yesno_dialog_ok).performClick();
        ProgramWalk.settle();
        assertEquals(1, LifeManager.getInstance().getHints());
        // The main looper is run three minutes ahead before the next offer, the rewarded video, is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        tapHint(game);
        assertIcon(R.drawable.app_hind_ad, game.findViewById(R.id.app_game_hint_ad_btn));
        int used = level(game).getHints();
        // The video's hint is used at once, so the level's used-hint count goes up by one.
        tapHint(game);
        assertEquals(used + 1, level(game).getHints());
        assertIcon(R.drawable.app_hind_shop, game.findViewById(R.id.app_game_hint_ad_btn));
        tapHint(game);
        // The last offer opens the shop; the test checks only the class of the next started
        // activity and does not walk into it.
        assertEquals(ShopActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void zoomAndPinchMoveBothPicturesAndTheThemeIsKept() throws Exception {
        SpotDiffActivity game = openLevel(1);
        // find digs through the picture's wrapper views to the PhotoView inside.
        PhotoView first = find(game.findViewById(R.id.app_play_area_image_1), PhotoView.class);
        PhotoView second = find(game.findViewById(R.id.app_play_area_image_2), PhotoView.class);
        game.findViewById(R.id.app_game_zoom).performClick();
        ProgramWalk.settle();
        // Zooming doubles the scale, and both pictures share one matrix; the second click goes
        // back to scale 1.
        assertEquals(2f, first.getScale(), 0f);
        assertEquals(V1PlayTest.matrix(first), V1PlayTest.matrix(second));
        assertIcon(R.drawable.app_zoomout, game.findViewById(R.id.app_game_zoom));
        game.findViewById(R.id.app_game_zoom).performClick();
        ProgramWalk.settle();
        assertEquals(1f, second.getScale(), 0f);
        assertIcon(R.drawable.app_zoomin, game.findViewById(R.id.app_game_zoom));

        // Fingers moving from 180 to 270 px apart on the second picture push its scale above 1.2,
        // and the first picture follows.
        pinch(second, 180, 270);
        ProgramWalk.settle();
        assertTrue(second.getScale() > 1.2f);
        assertEquals(V1PlayTest.matrix(second), V1PlayTest.matrix(first));

        // The theme is read back from the A3Preferences file directly, to show the click stored a
        // different one.
        int theme = PreferencesManager.getInstance().getCurrentTheme();
        game.findViewById(R.id.app_game_theme_btn).performClick();
        ProgramWalk.settle();
        int stored = RuntimeEnvironment.getApplication().getSharedPreferences("A3Preferences", Context.MODE_PRIVATE)
                .getInt("AppSharedPreferences_CurrentTheme", 0);
        assertNotEquals(theme, stored);
        game.findViewById(R.id.app_game_back_btn).performClick();
        returnTo(game, levels);
        game = tapLevel(1);
        // After reopening the level, the tint follows the stored theme: 0 picks app_game_controls,
        // any other value picks app_game_controls2.
        int controls = game.getColor(stored == 0 ? R.color.app_game_controls : R.color.app_game_controls2);
        assertEquals(new PorterDuffColorFilter(controls, PorterDuff.Mode.SRC_ATOP),
                ((ImageButton) game.findViewById(R.id.app_game_theme_btn)).getColorFilter());

        // zoomed to its centre, the picture stays centred; a white centre colour stays in the gradient
        PhotoView photo = find(game.findViewById(R.id.app_play_area_image_1), PhotoView.class);
        ((A3ZoomablePhoto) game.findViewById(R.id.app_play_area_image_1)).zoomToCenter(2f, 0, 1, null);
        ProgramWalk.settle();
        // The centre is checked to within 1 px on each axis.
        assertEquals(photo.getWidth() / 2f, photo.getDisplayRect().centerX(), 1f);
        assertEquals(photo.getHeight() / 2f, photo.getDisplayRect().centerY(), 1f);
        A3GradientView background = game.findViewById(R.id.app_game_bg);
        // Three colours with white in the middle still give a three-colour gradient.
        background.updateGradient(Color.BLACK, Color.WHITE, Color.BLACK);
        assertEquals(3, ((GradientDrawable) background.getBackground()).getColors().length);
    }

    /**
     * Next shows an interstitial at the config's frequency, every second game, and none once the
     * remove-ads product is bought in the shop.
     */
    @Test
    public void aWinShowsRankUpAndRewardsThenNextLevelsLeadToTheSpecialOne() throws Exception {
        SpotDiffActivity game = openLevel(1);
        List<Integer> interstitials = new ArrayList<>();
        // Each interstitial opened is recorded by the order of the level on screen at that moment.
        AdEvents.AdEventListener ads = (sender, key, data) -> interstitials.add(level(game).getOrder());
        AppEvents.bus.addListener(app.ads.AdsManager.AdEventType.INTER_AD_OPENED, ads);
        int hints = LifeManager.getInstance().getHints();
        tapDiffs(game, "d1", "d2", "d3", "d4", "d5");
        GameEndActivity end = (GameEndActivity) walk.next();
        // Winning level 1 with no misses and no hints gives rank 2, adds one hint ("+1 hints") and
        // both medals.
        assertEquals("2", text(end, R.id.app_rank_badge_text));
        assertEquals(hints + 1, LifeManager.getInstance().getHints());
        assertEquals("+1 hints", text(end, R.id.app_game_end_reward_hints_text));
        assertIcon(R.drawable.app_medal_no_misses, end.findViewById(R.id.app_game_end_reward_no_miss_medal));
        assertIcon(R.drawable.app_medal_no_hints, end.findViewById(R.id.app_game_end_reward_no_hints_medal));
        // Next is pressed twice, for orders 2 and 3, each won in full; then the special-level
        // button opens a special level.
        for (int order = 2; order <= 3; order++) {
            press(end, R.id.app_game_end_next_level);
            returnTo(end, game);
            assertEquals(order, level(game).getOrder());
            tapDiffs(game, "d1", "d2", "d3", "d4", "d5");
            end = (GameEndActivity) walk.next();
        }
        press(end, R.id.app_game_end_next_special_level);
        returnTo(end, game);
        assertTrue(level(game).isSpecial());
        tapDiffs(game, "d1");
        // A special level uses special star icons, and it has at least ten of them.
        assertIcon(R.drawable.app_special_star, game.findViewById(R.id.app_game_diff_icon1));
        assertIcon(R.drawable.app_special_star_inactive, game.findViewById(R.id.app_game_diff_icon10));

        tapDiffs(game, level(game).getUnfoundDiffs().toArray(new String[0]));
        end = (GameEndActivity) walk.next();
        // The loop keeps the shop row whose label matches the remove-ads string.
        end.findViewById(R.id.app_game_end_removeads).performClick();
        ShopActivity shop = (ShopActivity) walk.next();
        ListView products = shop.findViewById(R.id.app_shop_product_list);
        View removeAds = null;
        for (int i = 0; i < products.getChildCount(); i++) {
            if (shop.getString(R.string.app_shop_remove_ads).contentEquals(((TextView) products.getChildAt(i).findViewById(R.id.app_shop_product_hint_lbl)).getText())) {
                removeAds = products.getChildAt(i);
            }
        }
        // With billing answering paid, the click buys remove-ads before the shop is closed.
        BillingClient.answerPaid(true);
        removeAds.findViewById(R.id.app_shop_product_btn).performClick();
        shop.onBackPressed();
        press(end, R.id.app_game_end_next_level);
        returnTo(end, game);
        AppEvents.bus.removeListener(app.ads.AdsManager.AdEventType.INTER_AD_OPENED, ads);
        // Only the interstitial at order 2 was recorded; the next level played after the buy added
        // none.
        assertEquals(List.of(2), interstitials);

        // back on the menu, the profile shows the rank reached
        String rank = text(end, R.id.app_rank_badge_text);
        game.findViewById(R.id.app_game_back_btn).performClick();
        returnTo(game, levels);
        // Back on the levels screen brings up the menu with its profile button.
        levels.onBackPressed();
        ProgramWalk.settle();
        levels.findViewById(R.id.app_mm_profile_btn).performClick();
        assertEquals(rank, text(walk.next(), R.id.app_rank_badge_text));
    }

    @Test
    public void aLossOffersContinueReplayAndMenu() throws Exception {
        // lose taps a miss once for each life left, so it ends the level as a loss.
        SpotDiffActivity game = openLevel(2);
        tapDiffs(game, "d1");
        GameEndActivity end = lose(game);
        assertEquals(game.getString(R.string.app_game_end_title_lose), text(end, R.id.app_game_end_title));
        // Continue keeps d1 found and restores all 5 lives.
        press(end, R.id.app_game_end_continue_level);
        returnTo(end, game);
        assertEquals(List.of("d1"), level(game).getFoundDiffs());
        assertEquals(5, level(game).getRemainingLives());

        end = lose(game);
        // Replay clears the found differences and restores the lives.
        press(end, R.id.app_game_end_replay_level);
        returnTo(end, game);
        assertTrue(level(game).getFoundDiffs().isEmpty());
        assertEquals(5, level(game).getRemainingLives());

        end = lose(game);
        // a button declared with a title alone, no icon or background, is made too
        new A3LabeledImageButton(end, Robolectric.buildAttributeSet().addAttribute(R.attr.a3_title, "Menu").build());
        press(end, R.id.app_game_end_menu);
        returnTo(end, game);
        assertTrue(game.isFinishing());
        // The menu button finishes the game with result code 2001, the same code as in the
        // download case below.
        assertEquals(2001, shadowOf(game).getResultCode());
    }

    @Test
    public void aLevelNotPackedShowsItsDownloadFailingAndContinueClosesTheGame() throws Exception {
        showLevels();
        // The sixth cell is a level not packed with the program, so its download fails and the
        // game says so.
        find(levels.getWindow().getDecorView(), RecyclerView.class).getChildAt(5).performClick();
        ProgramWalk.settle();
        SpotDiffActivity game = (SpotDiffActivity) walk.next();
        assertEquals(View.VISIBLE, game.findViewById(R.id.app_level_downloading_title).getVisibility());
        assertEquals(game.getString(R.string.app_download_level_dialog_message_fail), text(game, R.id.app_level_downloading_msg));
        assertEquals(game.getString(R.string.app_download_level_dialog_continue), text(game, R.id.app_level_downloading_ok));
        game.findViewById(R.id.app_level_downloading_ok).performClick();
        returnTo(game, levels);
        assertEquals(2001, shadowOf(game).getResultCode());
    }

    /**
     * order is 1-based, as the levels screen numbers its levels.
     */
    private SpotDiffActivity openLevel(int order) throws Exception {
        showLevels();
        return tapLevel(order);
    }

    private void showLevels() throws Exception {
        List<Activity> reached = walk.from(Splash.class, LevelsActivity.class);
        levels = (LevelsActivity) reached.get(reached.size() - 1);
        // The tutorial is marked done before play, so a tap on a level opens the game.
        AppState.get().setTutorialDone(true);
        levels.findViewById(R.id.app_mm_play_btn).performClick();
        ProgramWalk.settle();
    }

    private SpotDiffActivity tapLevel(int order) throws Exception {
        // getChildAt counts only the rows laid out, so order - 1 reaches just the levels that are
        // on screen.
        find(levels.getWindow().getDecorView(), RecyclerView.class).getChildAt(order - 1).performClick();
        ProgramWalk.settle();
        return (SpotDiffActivity) walk.next();
    }

    private GameEndActivity lose(SpotDiffActivity game) throws Exception {
        // With 5 lives this makes five missed taps, the last of which ends the level.
        for (int lives = level(game).getRemainingLives(); lives > 0; lives--) {
            tap(game, 398, 318);
        }
        return (GameEndActivity) walk.next();
    }

    /**
     * The cast is needed because getLevel's return type is wider than GameLevel.
     */
    static GameLevel level(SpotDiffActivity game) {
        return (GameLevel) game.getGame().getLevel();
    }

    private static void tapHint(SpotDiffActivity game) throws Exception {
        game.findViewById(R.id.app_game_hint_btn).performClick();
        ProgramWalk.settle();
    }

    static void tapDiffs(SpotDiffActivity game, String... names) throws Exception {
        for (String name : names) {
            // The first four numbers are read as two corners, and the tap goes to their midpoint:
            // 100, 40, 140, 80 gives (120, 60).
            List<Integer> diff = level(game).getDiffs().get(name);
            tap(game, (diff.get(0) + diff.get(2)) / 2, (diff.get(1) + diff.get(3)) / 2);
        }
    }

    /** A finger down and up on the first picture, at a point of the picture. */
    static void tap(SpotDiffActivity game, int x, int y) throws Exception {
        PhotoView photo = find(game.findViewById(R.id.app_play_area_image_1), PhotoView.class);
        RectF rect = photo.getDisplayRect();
        // A picture pixel maps to the view by the displayed-to-intrinsic ratio: an 800 px wide
        // picture shown 400 px wide from left 0 puts x 398 at 199.
        float viewX = rect.left + x * rect.width() / photo.getDrawable().getIntrinsicWidth();
        float viewY = rect.top + y * rect.height() / photo.getDrawable().getIntrinsicHeight();
        long now = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, viewX, viewY, 0));
        // The finger lifts 50 ms after it went down, at the same point.
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, viewX, viewY, 0));
        // 400 ms of main-looper time pass, so delayed tap handling runs before the next event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ProgramWalk.settle();
    }

    /** Two fingers on the middle of the picture moving apart, from one distance to the other. */
    private static void pinch(PhotoView photo, int from, int to) {
        long now = SystemClock.uptimeMillis();
        // OR-ing 1 shifted by this amount into the action names pointer index 1, the second
        // finger.
        int second = MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        photo.dispatchTouchEvent(touch(photo, now, MotionEvent.ACTION_DOWN, 1, from));
        photo.dispatchTouchEvent(touch(photo, now, MotionEvent.ACTION_POINTER_DOWN | (1 << second), 2, from));
        // The span grows in steps of 10: from 180 to 270 this gives ten moves.
        for (int span = from; span <= to; span += 10) {
            photo.dispatchTouchEvent(touch(photo, now, MotionEvent.ACTION_MOVE, 2, span));
        }
        photo.dispatchTouchEvent(touch(photo, now, MotionEvent.ACTION_POINTER_UP | (1 << second), 2, to));
        photo.dispatchTouchEvent(touch(photo, now, MotionEvent.ACTION_UP, 1, to));
    }

    private static MotionEvent touch(View view, long downTime, int action, int fingers, int span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // The fingers sit symmetrically around the centre, half the span to each side: a span
            // of 180 on a 360 px wide view puts them at 90 and 270.
            coords[i].x = view.getWidth() / 2f + (i == 0 ? -span : span) / 2f;
            coords[i].y = view.getHeight() / 2f;
        }
        // Each event carries every finger's id and position; only its action and span change
        // between calls.
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Plays the level that the levels screen started to a win; the game end's menu button leads back with the game's result. */
    static void win(Activity levels, Intent intent) throws Exception {
        // The game is started from the intent the levels screen sent, not reached through
        // walk.next.
        SpotDiffActivity game = (SpotDiffActivity) ProgramWalk.start(intent);
        ProgramWalk.settle();
        tapDiffs(game, level(game).getUnfoundDiffs().toArray(new String[0]));
        // The end screen is started from the last intent the game sent.
        Activity end = ProgramWalk.start(MenuTest.started());
        ProgramWalk.settle();
        press(end, R.id.app_game_end_menu);
        // The end screen closes back to the game, and the game then closes back to levels with its
        // result.
        returnTo(end, game);
        returnTo(game, levels);
    }

    static void press(Activity end, int button) {
        // The labeled button wraps an inner button, and the click must go to that inner button.
        end.findViewById(button).findViewById(R.id.a3_labeled_image_button_button).performClick();
    }

    private static Bitmap picture(Activity game, int imageId) {
        return ((BitmapDrawable) find(game.findViewById(imageId), PhotoView.class).getDrawable()).getBitmap();
    }

    private static void assertIcon(int drawable, View view) {
        // Compares the resource the view's drawable was created from, not the image itself.
        assertEquals(drawable, shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Collects each child as it is added; removals are ignored.
     */
    private static ViewGroup.OnHierarchyChangeListener added(final List<View> views) {
        return new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                views.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        };
    }

    /**
     * Searches depth-first in child order and returns the first match, or null when no view of
     * that type is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
