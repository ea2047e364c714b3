package com.melsaro.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.core.AppState;
import com.melsaro.app3arabilib.games.v2.game.A3GameLevelEntity;
import com.melsaro.app3arabilib.service.notifications.NotificationReceiver;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.StatsManager;
import com.melsaro.shared.ui.ExitActivity;
import com.melsaro.v2.spotdiff.ui.GameEndActivity;
import com.melsaro.v2.spotdiff.ui.SpotDiffActivity;
import com.melsaro.v2.ui.GameSettingsActivity;
import com.melsaro.v2.ui.InitializerActivity;
import com.melsaro.v2.ui.LevelsActivity;
import com.melsaro.v2.ui.ProfileActivity;
import com.melsaro.v2.ui.Splash;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.core.prefs.Preferences;
import app.game.levels.LevelManager;
import app.model.RecordManager;

/**
 * The services of both programs, from their start: a start step that fails, background and
 * foreground, reminders, sounds and stats, the crash log. The v1 tests run the v1 application,
 * and first (by name): the one game context of this JVM keeps the modules of each program started
 * in it, and a v1 start after a failed v2 start would reset the v2 levels with no v2 data there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServicesTest {

    private static final long DAY = 86400000L;

    private ProgramWalk walk;
    private final List<MediaPlayer> players = new ArrayList<>();

    /** The host's media player tells each player the program makes. */
    @Before
    public void setUp() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** The screens close as Android closes them, so none counts as open in the next test. */
    @After
    public void closeScreens() {
        if (walk != null) {
            walk.close();
        }
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private ProgramWalk walk(String name) {
        walk = new ProgramWalk(name);
        return walk;
    }

    /** Starts the program to its levels screen; the walk goes on from there. */
    private Activity start(String name, Class<? extends Activity> splash, Class<? extends Activity> levels) throws Exception {
        List<Activity> reached = walk(name).from(splash, levels);
        return reached.get(reached.size() - 1);
    }

    private static boolean logged(String tag, String start) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.startsWith(start));
    }

    /** The music: the one looping sound, while it plays; null when none plays. */
    private MediaPlayer music() {
        for (MediaPlayer player : players) {
            if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED && player.isLooping()) {
                return player;
            }
        }
        return null;
    }

    private boolean musicPlays() {
        return music() != null;
    }

    /** The system's part when a reminder's time comes: its receiver gets the alarm's intent. */
    private static void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        new NotificationReceiver().onReceive(app(), shadowOf(alarm.operation).getSavedIntent());
    }

    // Initializer failure

    /**
     * A file where the databases' folder must go, so the game data cannot be copied. Frames come
     * as the test's clock moves: the initializer's progress animation then never ends.
     */
    private static File blockDatabaseCopy() throws Exception {
        ShadowChoreographer.setPaused(true);
        File blocker = new File(app().getFilesDir(), "gameData/databases");
        blocker.getParentFile().mkdirs();
        assertTrue(blocker.createNewFile());
        return blocker;
    }

    private static Dialog failureDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.a3_initialization_error_title),
                ((TextView) dialog.findViewById(R.id.a3_yesno_dialog_title)).getText().toString());
        return dialog;
    }

    @Test
    public void v2AFailedCopyIsRememberedAndRetryRunsItAgain() throws Exception {
        File blocker = blockDatabaseCopy();
        walk("v2-init").from(Splash.class, InitializerActivity.class);
        assertTrue(Preferences.getInstance().getBoolean("AppResourceManager_PREFS_GAME_WORLD_COPY_FAILED", false));

        blocker.delete();
        Dialog dialog = failureDialog();
        dialog.findViewById(R.id.a3_yesno_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        // the copy runs in the background again, which may take a while on a busy machine
        Activity next = null;
        for (int i = 0; i < 30 && next == null; i++) {
            ProgramWalk.settle();
            next = walk.next();
        }
        assertTrue(next instanceof LevelsActivity);
    }

    @Test
    public void v2ExitAfterAFailedCopyIsTrackedLoggedAndLeaves() throws Exception {
        blockDatabaseCopy();
        walk("v2-exit").from(Splash.class, InitializerActivity.class);

        failureDialog().findViewById(R.id.a3_yesno_dialog_cancel).performClick();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(logged("Analytics", "event init_failed_on_copy_resources"));
        assertTrue(logged("Crashlytics", "AppContext.initializeContext: init failed on copy resources"));
    }

    /** v1 decides so: a failed load goes to the crash log and the start goes on. */
    @Test
    @Config(application = com.melsaro.v1.core.Application.class)
    public void v1AFailedLoadIsLoggedAndTheStartGoesOn() throws Exception {
        new FileOutputStream(new File(app().getFilesDir(), "lvls.dat")).close();

        Activity levels = start("v1-init", com.melsaro.v1.ui.Splash.class, com.melsaro.v1.ui.LevelsActivity.class);

        assertTrue(levels instanceof com.melsaro.v1.ui.LevelsActivity);
        assertTrue(logged("Crashlytics", "AppContext.initializeContext: "));
    }

    // Background and foreground

    /** The screens the start left behind stop; the last one goes to the background. */
    private static void toBackground(List<Activity> reached) {
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        for (Activity activity : reached) {
            if (activity.isFinishing() || activity == reached.get(reached.size() - 1)) {
                system.callActivityOnPause(activity);
                system.callActivityOnStop(activity);
            }
        }
    }

    private static void toForeground(Activity screen) throws Exception {
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnRestart(screen);
        system.callActivityOnStart(screen);
        system.callActivityOnResume(screen);
        ProgramWalk.settle();
    }

    private void musicStopsInTheBackgroundAndComesBack(String name, Class<? extends Activity> splash, Class<? extends Activity> levelsScreen) throws Exception {
        List<Activity> reached = walk(name).from(splash, levelsScreen);
        assertTrue(musicPlays());

        toBackground(reached);
        assertFalse(musicPlays());

        toForeground(reached.get(reached.size() - 1));
        assertTrue(musicPlays());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void v2GoesBackToSplashWhenTheSessionCannotBeRestored() throws Exception {
        List<Activity> reached = walk("v2-session").from(Splash.class, LevelsActivity.class);
        toBackground(reached);
        // while the app is away its levels are gone from the game data
        for (A3GameLevelEntity level : LevelManager.getInstance().getLevels()) {
            RecordManager.getInstance().delete(level);
        }
        LevelManager.getInstance().reset();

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
    public void v2MusicStopsInTheBackgroundAndComesBackWithTheSession() throws Exception {
        musicStopsInTheBackgroundAndComesBack("v2-background", Splash.class, LevelsActivity.class);
    }

    @Test
    @Config(application = com.melsaro.v1.core.Application.class)
    public void v1MusicStopsInTheBackgroundAndComesBack() throws Exception {
        musicStopsInTheBackgroundAndComesBack("v1-background", com.melsaro.v1.ui.Splash.class, com.melsaro.v1.ui.LevelsActivity.class);
    }

    // Notifications

    private void remindersAreScheduledPostedAndStopInSettings(String name, Class<? extends Activity> splash,
            Class<? extends Activity> levelsScreen, Class<? extends Activity> settings) throws Exception {
        Activity levels = start(name, splash, levelsScreen);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = new ArrayList<>(alarms.getScheduledAlarms());
        scheduled.sort(null);
        int[] days = {1, 3, 6, 9, 12, 15, 18, 21, 24, 27, 30, 42, 58, 87, 116};
        assertEquals(days.length, scheduled.size());
        for (int i = 0; i < days.length; i++) {
            assertEquals((days[i] - 1) * DAY, scheduled.get(i).getTriggerAtMs() - scheduled.get(0).getTriggerAtMs());
        }

        fire(scheduled.get(0));
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app().getString(R.string.tf_notification_lives_full_title), posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(splash.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        notifications.cancelAll();

        levels.findViewById(R.id.app_mm_settings_btn).performClick();
        assertTrue(settings.isInstance(walk.next()));
        AppCore.getCurrentActivity().findViewById(R.id.app_settings_notification_btn).performClick();
        assertEquals(0, alarms.getScheduledAlarms().size());
        fire(scheduled.get(1));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void v2RemindersAreScheduledAtTheConfiguredDaysPostedOpenSplashAndStopInSettings() throws Exception {
        remindersAreScheduledPostedAndStopInSettings("v2-notifications", Splash.class, LevelsActivity.class, GameSettingsActivity.class);
    }

    @Test
    public void v2LivesFullIsNotPostedWhileALevelIsPlayed() throws Exception {
        Activity levels = start("v2-lives", Splash.class, LevelsActivity.class);
        AppState.get().setTutorialDone(true);
        MenuTest.tap(levels.findViewById(R.id.app_mm_play_btn));
        ProgramWalk.settle();
        MenuTest.grid(levels).getChildAt(0).performClick();
        assertTrue(walk.next() instanceof SpotDiffActivity);
        fire(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().get(0));
        assertEquals(0, shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
    }

    @Test
    @Config(application = com.melsaro.v1.core.Application.class)
    public void v1RemindersAreScheduledAtTheConfiguredDaysPostedOpenSplashAndStopInSettings() throws Exception {
        remindersAreScheduledPostedAndStopInSettings("v1-notifications", com.melsaro.v1.ui.Splash.class,
                com.melsaro.v1.ui.LevelsActivity.class, com.melsaro.v1.ui.GameSettingsActivity.class);
    }

    // Sounds and stats

    /** The menu's music and sound toggles, then the first level; gives the count of players made so far. */
    private int toggleMusicAndSoundThenPlay(Activity levels) throws Exception {
        MenuTest.tap(levels.findViewById(R.id.app_mm_music_btn));
        assertEquals(R.drawable.app_musicoff, MenuTest.icon(levels.findViewById(R.id.app_mm_music_btn)));
        assertEquals(0f, shadowOf(music()).getLeftVolume(), 0f);
        MenuTest.tap(levels.findViewById(R.id.app_mm_sound_btn));
        assertEquals(R.drawable.app_soundoff, MenuTest.icon(levels.findViewById(R.id.app_mm_sound_btn)));
        AppState.get().setTutorialDone(true);
        MenuTest.tap(levels.findViewById(R.id.app_mm_play_btn));
        ProgramWalk.settle();
        MenuTest.grid(levels).getChildAt(0).performClick();
        return players.size();
    }

    /** Back on the menu: no sound played in the games, which the stats and the profile count. */
    private void noSoundPlayedAndTheProfileShowsTheStats(Activity levels, int sounds) throws Exception {
        levels.onBackPressed();
        ProgramWalk.settle();
        assertEquals(sounds, players.size());
        StatsManager stats = StatsManager.getInstance();
        assertEquals(2, stats.getTotalGames());
        MenuTest.tap(levels.findViewById(R.id.app_mm_profile_btn));
        Activity profile = walk.next();
        assertEquals("1", ((TextView) profile.findViewById(R.id.app_profile_wins)).getText().toString());
        assertEquals("1", ((TextView) profile.findViewById(R.id.app_profile_loses)).getText().toString());
    }

    /** A level lost, replayed and won. */
    @Test
    public void v2SoundsFollowTheirTogglesAndTheProfileShowsTheStats() throws Exception {
        Activity levels = start("v2-sounds", Splash.class, LevelsActivity.class);
        int sounds = toggleMusicAndSoundThenPlay(levels);
        SpotDiffActivity game = (SpotDiffActivity) walk.next();
        for (int i = 0; i < 5; i++) {
            V2PlayTest.tap(game, 398, 318);
        }
        GameEndActivity end = (GameEndActivity) walk.next();
        V2PlayTest.press(end, R.id.app_game_end_replay_level);
        V2PlayTest.returnTo(end, game);
        V2PlayTest.tapDiffs(game, V2PlayTest.level(game).getUnfoundDiffs().toArray(new String[0]));
        end = (GameEndActivity) walk.next();
        V2PlayTest.press(end, R.id.app_game_end_menu);
        V2PlayTest.returnTo(end, game);
        V2PlayTest.returnTo(game, levels);
        noSoundPlayedAndTheProfileShowsTheStats(levels, sounds);
    }

    @Test
    @Config(application = com.melsaro.v1.core.Application.class)
    public void v1SoundsFollowTheirTogglesAndTheProfileShowsTheStats() throws Exception {
        Activity levels = start("v1-sounds", com.melsaro.v1.ui.Splash.class, com.melsaro.v1.ui.LevelsActivity.class);
        int sounds = toggleMusicAndSoundThenPlay(levels);
        com.melsaro.v1.spotdiff.ui.SpotDiffActivity game = (com.melsaro.v1.spotdiff.ui.SpotDiffActivity) walk.next();
        V1PlayTest.press(V1PlayTest.lose(game), R.id.app_game_end_replay_level);
        ProgramWalk.settle();
        V1PlayTest.press(V1PlayTest.solve(game), R.id.app_game_end_menu);
        ProgramWalk.settle();
        noSoundPlayedAndTheProfileShowsTheStats(levels, sounds);
    }
}
