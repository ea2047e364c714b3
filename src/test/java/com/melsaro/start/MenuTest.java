package com.melsaro.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melsaro.finddiffv1.R;
import com.melsaro.app3arabilib.service.games.GameHelper;
import com.melsaro.app3arabilib.service.store.billing.BillingClient;
import com.melsaro.shared.ui.ExitActivity;
import com.melsaro.v1.ui.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.prefs.Preferences;

import java.time.Duration;
import java.util.List;

/**
 * The main menu over the levels screen, from each program's start: its buttons (its sound and
 * music toggles in ServicesTest), back to the exit dialog and the goodbye screen, share and rate
 * us. Its static helpers serve the other walks of these screens too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {

    @Test
    @Config(application = com.melsaro.v1.core.Application.class)
    public void v1MenuButtonsWork() throws Exception {
        checkMenu(startV1(), com.melsaro.v1.ui.GameSettingsActivity.class, com.melsaro.v1.ui.ProfileActivity.class);
    }

    @Test
    public void v2MenuButtonsWork() throws Exception {
        checkMenu(startV2(), com.melsaro.v2.ui.GameSettingsActivity.class, com.melsaro.v2.ui.ProfileActivity.class);
    }

    private void checkMenu(Activity levels, Class<?> settings, Class<?> profile) throws Exception {
        View menu = levels.findViewById(R.id.app_levels_menu);
        // the manifest's version name and code
        PackageInfo app = levels.getPackageManager().getPackageInfo(levels.getPackageName(), 0);
        assertEquals("v" + app.versionName + " (" + app.getLongVersionCode() + ")", text(levels.findViewById(R.id.app_mm_build_name)));
        assertEquals(View.VISIBLE, levels.findViewById(R.id.app_mm_signin_note).getVisibility());

        tap(levels.findViewById(R.id.app_mm_settings_btn));
        assertEquals(settings.getName(), started().getComponent().getClassName());
        tap(levels.findViewById(R.id.app_mm_signin_note_btn));
        Intent signIn = started();
        assertEquals(profile.getName(), signIn.getComponent().getClassName());
        assertEquals(View.GONE, levels.findViewById(R.id.app_mm_signin_note).getVisibility());

        tap(levels.findViewById(R.id.app_mm_play_btn));
        ProgramWalk.settle();
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(View.VISIBLE, levels.findViewById(R.id.app_levels_pager2).getVisibility());
        levels.onBackPressed();
        ProgramWalk.settle();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.VISIBLE, levels.findViewById(R.id.app_mm_signin_note).getVisibility());
        ((GameHelper.SignInListener) ProgramWalk.start(signIn)).onSignInSucceeded();
        tap(levels.findViewById(R.id.app_mm_play_btn));
        ProgramWalk.settle();
        tap(levels.findViewById(R.id.app_levels_back_btn));
        ProgramWalk.settle();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.GONE, levels.findViewById(R.id.app_mm_signin_note).getVisibility());
    }

    /**
     * v1's older main menu screen: nothing in the program opens it, so it is started over the
     * running program. Its no-ads button buys the no-ads product at once.
     */
    @Test
    @Config(application = com.melsaro.v1.core.Application.class)
    public void v1MainMenuScreenButtonsWork() throws Exception {
        Activity levels = startV1();
        Activity menu = ProgramWalk.start(new Intent(levels, MainMenuActivity.class));
        ProgramWalk.settle();
        tap(menu.findViewById(R.id.app_mm_sound_btn));
        assertEquals(R.drawable.app_soundoff, icon(menu.findViewById(R.id.app_mm_sound_btn)));
        tap(menu.findViewById(R.id.app_mm_noads_btn));
        assertEquals(BillingClient.NOT_AVAILABLE, ShadowToast.getTextOfLatestToast());
        tap(menu.findViewById(R.id.app_mm_play_btn));
        assertEquals(levels.getClass().getName(), started().getComponent().getClassName());
        menu.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(levels.getString(R.string.app_exit_dialog_message), text(ShadowDialog.getLatestDialog().findViewById(R.id.a3_yesno_dialog_msg)));
    }

    @Test
    @Config(application = com.melsaro.v1.core.Application.class)
    public void v1BackOnTheMenuAsksThenSaysGoodbye() throws Exception {
        checkExit(startV1());
    }

    @Test
    public void v2BackOnTheMenuAsksThenSaysGoodbye() throws Exception {
        checkExit(startV2());
    }

    /** The goodbye screen ends the process a second after it shows, so no time passes on it here. */
    private void checkExit(Activity levels) {
        levels.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(levels.getString(R.string.app_exit_dialog_message), text(dialog.findViewById(R.id.a3_yesno_dialog_msg)));
        dialog.findViewById(R.id.a3_yesno_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        Activity exit = ProgramWalk.start(started());
        assertTrue(exit instanceof ExitActivity);
        assertEquals(exit.getString(R.string.a3_good_bye), text(exit.findViewById(R.id.a3_exit_text)));
    }

    @Test
    @Config(application = com.melsaro.v1.core.Application.class)
    public void v1ShareOpensTheChooserWithTheStoreLink() throws Exception {
        checkShare(startV1());
    }

    @Test
    public void v2ShareOpensTheChooserWithTheStoreLink() throws Exception {
        checkShare(startV2());
    }

    private void checkShare(Activity levels) {
        tap(levels.findViewById(R.id.app_mm_share_btn));
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String message = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(message, message.endsWith("https://play.google.com/store/apps/details?id=" + levels.getPackageName()));
    }

    @Test
    @Config(application = com.melsaro.v1.core.Application.class)
    public void v1RateOpensTheStorePage() throws Exception {
        Activity levels = startV1();
        tap(levels.findViewById(R.id.app_mm_rateus_btn));
        assertEquals("market://details?id=" + levels.getPackageName(), started().getDataString());
    }

    @Test
    public void v2RateWithStarsOpensTheStoreOrLogs() throws Exception {
        Activity levels = startV2();
        assertEquals(1, Preferences.getInstance().getInt("A3RateUsManager_Launches", 0));
        tap(levels.findViewById(R.id.app_mm_rateus_btn));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.a3_rateus_star2).performClick();
        dialog.findViewById(R.id.a3_yesno_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        assertNull(started());

        tap(levels.findViewById(R.id.app_mm_rateus_btn));
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.a3_rateus_star5).performClick();
        assertEquals(R.drawable.a3_rate_staron, icon(dialog.findViewById(R.id.a3_rateus_star1)));
        dialog.findViewById(R.id.a3_yesno_dialog_ok).performClick();
        assertEquals("market://details?id=" + levels.getPackageName(), started().getDataString());
    }

    static Activity startV1() throws Exception {
        return start("v1", com.melsaro.v1.ui.Splash.class, com.melsaro.v1.ui.LevelsActivity.class);
    }

    static Activity startV2() throws Exception {
        return start("v2", com.melsaro.v2.ui.Splash.class, com.melsaro.v2.ui.LevelsActivity.class);
    }

    /** Walks the program from its launcher to its levels screen with the menu. */
    private static Activity start(String program, Class<? extends Activity> splash, Class<? extends Activity> levels) throws Exception {
        ProgramWalk walk = new ProgramWalk(program);
        List<Activity> reached = walk.from(splash, levels);
        Activity screen = reached.get(reached.size() - 1);
        // The initializer works on a background thread: on a busy machine it may need more time.
        for (int i = 0; i < 5 && !levels.isInstance(screen); i++) {
            ProgramWalk.settle();
            Activity next = walk.next();
            screen = next == null ? screen : next;
        }
        return screen;
    }

    /** Taps the view, then lets a second pass, so the next tap is not taken for a double tap. */
    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static int icon(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** The grid of the page the levels screen's pager is on (its tab's page). */
    static RecyclerView grid(Activity levels) {
        ViewPager pager = (ViewPager) ((ViewGroup) levels.findViewById(R.id.app_levels_pager2)).getChildAt(0);
        for (int i = 0; ; i++) {
            ViewGroup page = (ViewGroup) pager.getChildAt(i);
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth())
                return (RecyclerView) page.getChildAt(0);
        }
    }

    /** The activity started last, taken off the list of started ones. */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
