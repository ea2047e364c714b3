/*
 * Drives the v2 program under Robolectric from Splash onward and checks what surrounds play. It
 * covers a game-data copy that fails and is then retried or abandoned, an initializer recreated
 * while it starts, and a session lost in the background. It also covers music, reminders,
 * notifications during a level, and sounds and stats after a lost and won level. Tests begin with
 * the inherited walk(...).from or start(...) and step on with walk.next() and
 * ProgramWalk.settle(). Assertions read state shared across the program: the Preferences,
 * LevelManager, RecordManager and AppState singletons, and Robolectric's latest dialog and next
 * started activity.
 */
package com.melsaro.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.melsaro.app3arabilib.core.AppState;
import com.melsaro.app3arabilib.games.v2.game.A3GameLevelEntity;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.ui.ExitActivity;
import com.melsaro.v2.spotdiff.ui.GameEndActivity;
import com.melsaro.v2.spotdiff.ui.SpotDiffActivity;
import com.melsaro.v2.ui.GameSettingsActivity;
import com.melsaro.v2.ui.InitializerActivity;
import com.melsaro.v2.ui.LevelsActivity;
import com.melsaro.v2.ui.Splash;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import app.core.prefs.Preferences;
import app.game.levels.LevelManager;
import app.model.RecordManager;

/** The v2 program's services (the manifest's application). */
public class V2ServicesTest extends ServicesTest {

    /**
     * A file where the databases' folder must go, so the game data cannot be copied. Frames come
     * as the test's clock moves: the initializer's progress animation then never ends.
     */
    private static File blockDatabaseCopy() throws Exception {
        ShadowChoreographer.setPaused(true);
        File blocker = new File(app().getFilesDir(), "gameData/databases");
        // The gameData folder must exist first, or createNewFile cannot make the file inside it.
        blocker.getParentFile().mkdirs();
        // createNewFile returns false when the file already exists, so a blocker left behind fails
        // here rather than going unnoticed.
        assertTrue(blocker.createNewFile());
        return blocker;
    }

    private static Dialog failureDialog() {
        // Whichever dialog opened last is taken, and the title check fails the test if it is not
        // the initialization error.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.a3_initialization_error_title),
                ((TextView) dialog.findViewById(R.id.a3_yesno_dialog_title)).getText().toString());
        return dialog;
    }

    @Test
    public void aFailedCopyIsRememberedAndRetryRunsItAgain() throws Exception {
        File blocker = blockDatabaseCopy();
        walk("v2-init").from(Splash.class, InitializerActivity.class);
        // The failure is kept in Preferences under this key, so it outlasts the screen that saw
        // it.
        assertTrue(Preferences.getInstance().getBoolean("AppResourceManager_PREFS_GAME_WORLD_COPY_FAILED", false));

        // Removed before retrying, so the second copy can create the databases folder and succeed.
        blocker.delete();
        Dialog dialog = failureDialog();
        dialog.findViewById(R.id.a3_yesno_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        // the copy runs in the background again, which may take a while on a busy machine
        Activity next = null;
        // Up to 30 rounds of settling; the loop stops at the first activity reached, and if none
        // comes, next stays null and the instanceof check fails.
        for (int i = 0; i < 30 && next == null; i++) {
            ProgramWalk.settle();
            next = walk.next();
        }
        assertTrue(next instanceof LevelsActivity);
    }

    @Test
    public void exitAfterAFailedCopyIsTrackedLoggedAndLeaves() throws Exception {
        // The blocker stays in place, so the copy stays failed.
        blockDatabaseCopy();
        walk("v2-exit").from(Splash.class, InitializerActivity.class);

        failureDialog().findViewById(R.id.a3_yesno_dialog_cancel).performClick();

        // Leaving is seen as a started ExitActivity, read from the application's shadow.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(logged("Analytics", "event init_failed_on_copy_resources"));
        // The expected text ends with the exception's toString, its class name and then the
        // localized copy-failure message.
        assertTrue(logged("Crashlytics", "AppContext.initializeContext: init failed on copy resources: java.lang.Exception: "
                + app().getString(R.string.a3_initialization_copy_resource_failed)));
    }

    /** Turned while it starts, the initializer goes on from its new screen alone: the levels open once. */
    @Test
    public void aTurnedInitializerOpensTheLevelsScreenOnce() throws Exception {
        // setup brings the activity to resumed, and recreate destroys it and builds a new instance
        // as a rotation would; get returns the new one.
        Activity initializer = Robolectric.buildActivity(InitializerActivity.class).setup().recreate().get();
        Intent next = null;
        for (int i = 0; i < 30 && next == null; i++) {
            ProgramWalk.settle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(LevelsActivity.class.getName(), next.getComponent().getClassName());
        // Two further rounds give the destroyed instance time to start the levels screen a second
        // time; the null below shows it did not.
        ProgramWalk.settle();
        ProgramWalk.settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ProgramWalk.end(initializer);
    }

    @Test
    public void goesBackToSplashWhenTheSessionCannotBeRestored() throws Exception {
        List<Activity> reached = walk("v2-session").from(Splash.class, LevelsActivity.class);
        toBackground(reached);
        // while the app is away its levels are gone from the game data
        for (A3GameLevelEntity level : LevelManager.getInstance().getLevels()) {
            RecordManager.getInstance().delete(level);
        }
        LevelManager.getInstance().reset();

        // The last reached activity is the levels screen; bringing it back finds its levels gone
        // and shows the fix-failed alert.
        toForeground(reached.get(reached.size() - 1));
        Dialog fixFailed = ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.a3_fix_failed),
                ((TextView) fixFailed.findViewById(R.id.a3_alert_dialog_msg)).getText().toString());
        fixFailed.findViewById(R.id.a3_alert_dialog_ok).performClick();
        ProgramWalk.settle();
        assertEquals(Splash.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void musicStopsInTheBackgroundAndComesBackWithTheSession() throws Exception {
        checkMusicInTheBackground("v2-background", Splash.class, LevelsActivity.class);
    }

    @Test
    public void remindersAreScheduledAtTheConfiguredDaysPostedOpenSplashAndStopInSettings() throws Exception {
        remindersAreScheduledPostedAndStopInSettings("v2-notifications", Splash.class, LevelsActivity.class, GameSettingsActivity.class);
    }

    @Test
    public void livesFullIsNotPostedWhileALevelIsPlayed() throws Exception {
        Activity levels = start("v2-lives", Splash.class, LevelsActivity.class);
        AppState.get().setTutorialDone(true);
        MenuTest.tap(levels.findViewById(R.id.app_mm_play_btn));
        ProgramWalk.settle();
        MenuTest.grid(levels).getChildAt(0).performClick();
        assertTrue(walk.next() instanceof SpotDiffActivity);
        // The first scheduled alarm is fired while SpotDiffActivity is open, and no notification
        // may result.
        fire(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().get(0));
        assertEquals(0, shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
    }

    /** A level lost, replayed and won. */
    @Test
    public void soundsFollowTheirTogglesAndTheProfileShowsTheStats() throws Exception {
        Activity levels = start("v2-sounds", Splash.class, LevelsActivity.class);
        // The returned count is handed to the final check, which compares the sounds played
        // against it.
        int sounds = toggleMusicAndSoundThenPlay(levels);
        SpotDiffActivity game = (SpotDiffActivity) walk.next();
        // Five taps at one spot lose the level, so the end screen follows.
        for (int i = 0; i < 5; i++) {
            V2PlayTest.tap(game, 398, 318);
        }
        GameEndActivity end = (GameEndActivity) walk.next();
        V2PlayTest.press(end, R.id.app_game_end_replay_level);
        // Replay goes back to the same game activity rather than a new one.
        ProgramWalk.returnTo(end, game);
        // Every difference still unfound is tapped, which wins the replayed level.
        V2PlayTest.tapDiffs(game, V2PlayTest.level(game).getUnfoundDiffs().toArray(new String[0]));
        end = (GameEndActivity) walk.next();
        V2PlayTest.press(end, R.id.app_game_end_menu);
        ProgramWalk.returnTo(end, game);
        ProgramWalk.returnTo(game, levels);
        noSoundPlayedAndTheProfileShowsTheStats(levels, sounds);
    }
}
