package com.melsaro.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.melsaro.shared.ui.ExitActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/**
 * The main menu over the levels screen, from a program's start (V1MenuTest, V2MenuTest): its
 * buttons (its sound and music toggles in the services tests), back to the exit dialog and the
 * goodbye screen, share and rate us. Its static helpers serve the other walks of these screens too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class MenuTest {

    @After
    public void signOut() {
        GameHelper.answerSignedIn(false);
    }

    protected void checkMenu(Activity levels, Class<?> settings, Class<?> profile) throws Exception {
        View menu = levels.findViewById(R.id.app_levels_menu);
        // the manifest's version name and code
        PackageInfo app = levels.getPackageManager().getPackageInfo(levels.getPackageName(), 0);
        // The build label is "v", the version name, then the version code in brackets.
        assertEquals("v" + app.versionName + " (" + app.getLongVersionCode() + ")", text(levels.findViewById(R.id.app_mm_build_name)));
        assertEquals(View.VISIBLE, levels.findViewById(R.id.app_mm_signin_note).getVisibility());

        tap(levels.findViewById(R.id.app_mm_settings_btn));
        assertEquals(settings.getName(), started().getComponent().getClassName());
        // Tapping the note opens the profile and hides the note at once.
        tap(levels.findViewById(R.id.app_mm_signin_note_btn));
        Intent signIn = started();
        assertEquals(profile.getName(), signIn.getComponent().getClassName());
        assertEquals(View.GONE, levels.findViewById(R.id.app_mm_signin_note).getVisibility());

        tap(levels.findViewById(R.id.app_mm_play_btn));
        ProgramWalk.settle();
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(View.VISIBLE, levels.findViewById(R.id.app_levels_pager2).getVisibility());
        // Back from the levels pager returns to the menu instead of leaving; the note shows again
        // while still signed out.
        levels.onBackPressed();
        ProgramWalk.settle();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.VISIBLE, levels.findViewById(R.id.app_mm_signin_note).getVisibility());

        // the profile's sign-in, which the stand-in lets succeed at the test's word, hides the note
        GameHelper.answerSignedIn(true);
        Activity signedIn = ProgramWalk.start(signIn);
        ProgramWalk.settle();
        tap(signedIn.findViewById(R.id.app_profile_signin));
        assertEquals(View.GONE, signedIn.findViewById(R.id.app_profile_signin).getVisibility());
        tap(levels.findViewById(R.id.app_mm_play_btn));
        ProgramWalk.settle();
        // The levels screen's own back button returns to the menu too.
        tap(levels.findViewById(R.id.app_levels_back_btn));
        ProgramWalk.settle();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.GONE, levels.findViewById(R.id.app_mm_signin_note).getVisibility());
    }

    /** The goodbye screen ends the process a second after it shows, so no time passes on it here. */
    protected void checkExit(Activity levels) {
        levels.onBackPressed();
        // Only idles: no time passes, so the goodbye screen's delayed end never runs here.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(levels.getString(R.string.app_exit_dialog_message), text(dialog.findViewById(R.id.a3_yesno_dialog_msg)));
        dialog.findViewById(R.id.a3_yesno_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        Activity exit = ProgramWalk.start(started());
        assertTrue(exit instanceof ExitActivity);
        assertEquals(exit.getString(R.string.a3_good_bye), text(exit.findViewById(R.id.a3_exit_text)));
    }

    protected void checkShare(Activity levels) {
        tap(levels.findViewById(R.id.app_mm_share_btn));
        assertShared(started());
    }

    /** The chooser shares the rank's message, a space, then the store link. */
    static void assertShared(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String message = send.getStringExtra(Intent.EXTRA_TEXT);
        // The message is passed as the assertion's text so a failure shows it.
        assertTrue(message, message.endsWith("Can you beat me? https://play.google.com/store/apps/details?id="
                + RuntimeEnvironment.getApplication().getPackageName()));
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
        // The last screen reached; it may still be the splash if the initializer had not finished.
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
        // One second of looper time passes after each click.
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
        // The pager sits as the first child of the pager2 container.
        ViewPager pager = (ViewPager) ((ViewGroup) levels.findViewById(R.id.app_levels_pager2)).getChildAt(0);
        for (int i = 0; ; i++) {
            ViewGroup page = (ViewGroup) pager.getChildAt(i);
            // The shown page's left edge equals the current item times the pager width: item 1 of
            // a 360 px pager starts at 360. The loop has no end of its own, so the current page
            // must be among the pager's children.
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth())
                return (RecyclerView) page.getChildAt(0);
        }
    }

    /** The activity started last, taken off the list of started ones. */
    static Intent started() {
        // Removes the intent from the list of started ones; null when nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
