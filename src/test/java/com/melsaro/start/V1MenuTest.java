/*
 * Starts the v1 program to its levels screen with startV1 and works its menu through MenuTest's
 * helpers, checking the screens and links started, the icons, the toasts and the dialogs. Besides
 * the shared checks, the tests cover v1's older main menu screen and two timing cases: a click
 * whose bounce is still running when the screen ends, and pauses and resumes that come before the
 * menu's leaves start. Each test starts from a fresh program, with nothing carried over from
 * another test.
 */
package com.melsaro.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.melsaro.app3arabilib.service.store.billing.BillingClient;
import com.melsaro.finddiffv1.R;
import com.melsaro.v1.core.Application;
import com.melsaro.v1.ui.GameSettingsActivity;
import com.melsaro.v1.ui.MainMenuActivity;
import com.melsaro.v1.ui.ProfileActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The v1 program's menu, and its older main menu screen. */
@Config(application = Application.class)
public class V1MenuTest extends MenuTest {

    @Test
    public void menuButtonsWork() throws Exception {
        // Hands v1's own settings and profile screen classes to the shared check of the menu
        // buttons.
        checkMenu(startV1(), GameSettingsActivity.class, ProfileActivity.class);
    }

    /**
     * v1's older main menu screen: nothing in the program opens it, so it is started over the
     * running program. Its no-ads button buys the no-ads product at once.
     */
    @Test
    public void mainMenuScreenButtonsWork() throws Exception {
        Activity levels = startV1();
        Activity menu = ProgramWalk.start(new Intent(levels, MainMenuActivity.class));
        ProgramWalk.settle();
        tap(menu.findViewById(R.id.app_mm_sound_btn));
        // The sound button swaps its own icon to the sound-off drawable.
        assertEquals(R.drawable.app_soundoff, icon(menu.findViewById(R.id.app_mm_sound_btn)));
        tap(menu.findViewById(R.id.app_mm_noads_btn));
        // The store is not set to answer paid, so the buy ends in the not-available toast.
        assertEquals(BillingClient.NOT_AVAILABLE, ShadowToast.getTextOfLatestToast());
        tap(menu.findViewById(R.id.app_mm_play_btn));
        // Play starts the levels screen class that startV1 returned.
        assertEquals(levels.getClass().getName(), started().getComponent().getClassName());
        menu.onBackPressed();
        // Pending main-thread work runs first, so the exit dialog is up before its message is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(levels.getString(R.string.app_exit_dialog_message), text(ShadowDialog.getLatestDialog().findViewById(R.id.a3_yesno_dialog_msg)));
    }

    /** Play tapped, then the screen closed before the button's 500 ms bounce ends. */
    @Test
    public void playThenTheScreenClosesDuringTheBounce() throws Exception {
        Activity levels = startV1();
        // performClick is used instead of tap, so nothing settles between the click and finish;
        // the click's delayed work must then run after the screen has ended. The test passes when
        // ProgramWalk.end and settle throw nothing.
        levels.findViewById(R.id.app_mm_play_btn).performClick();
        levels.finish();
        ProgramWalk.end(levels);
        ProgramWalk.settle();
    }

    /** The screen paused and resumed twice before its leaves start: a pause then stops every leaf. */
    @Test
    public void leavesStopOnPauseAfterTwoResumesWithinTheirDelay() throws Exception {
        Activity levels = startV1();
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // Two pause and resume pairs come before any settling, so they all fall within the leaves'
        // start delay.
        for (int i = 0; i < 2; i++) {
            system.callActivityOnPause(levels);
            system.callActivityOnResume(levels);
        }
        ProgramWalk.settle();
        system.callActivityOnPause(levels);
        ProgramWalk.settle();
        // The last pause leaves the animation layer with no children.
        assertEquals(0, ((ViewGroup) levels.findViewById(R.id.app_mm_animation_layer)).getChildCount());
    }

    @Test
    public void backOnTheMenuAsksThenSaysGoodbye() throws Exception {
        checkExit(startV1());
    }

    @Test
    public void shareOpensTheChooserWithTheStoreLink() throws Exception {
        checkShare(startV1());
    }

    @Test
    public void rateOpensTheStorePage() throws Exception {
        Activity levels = startV1();
        tap(levels.findViewById(R.id.app_mm_rateus_btn));
        // Rate opens a market URI built from the program's package name.
        assertEquals("market://details?id=" + levels.getPackageName(), started().getDataString());
    }
}
