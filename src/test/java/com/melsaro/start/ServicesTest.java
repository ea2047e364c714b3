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
import android.os.Looper;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.core.AppState;
import com.melsaro.app3arabilib.core.CoreService;
import com.melsaro.app3arabilib.games.v2.game.A3GameLevelEntity;
import com.melsaro.app3arabilib.games.v2.game.GameController;
import com.melsaro.app3arabilib.service.notifications.NotificationReceiver;
import com.melsaro.app3arabilib.service.store.billing.BillingClient;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.AdsManager;
import com.melsaro.shared.core.SoundManager;
import com.melsaro.shared.core.StatsManager;
import com.melsaro.shared.ui.ExitActivity;
import com.melsaro.v2.model.entities.GameLevel;
import com.melsaro.v2.spotdiff.ui.SpotDiffActivity;
import com.melsaro.v2.ui.GameSettingsActivity;
import com.melsaro.v2.ui.InitializerActivity;
import com.melsaro.v2.ui.LevelsActivity;
import com.melsaro.v2.ui.ProfileActivity;
import com.melsaro.v2.ui.Splash;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.core.prefs.Preferences;
import app.game.level.Level;
import app.game.levels.LevelManager;
import app.model.RecordManager;
import app.game.spotdiff.SpotDiffGame;
import app.game.spotdiff.SpotDiffPuzzle;
import app.ui.util.Bounds;
import app.ui.util.Point;
import app.util.Logger;

/**
 * The services of both programs, from their start: a start step that fails, background and
 * foreground, reminders, ads, sounds and stats, analytics and the crash log. The v1 tests run the
 * v1 application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServicesTest {

    private static final long DAY = 86400000L;

    /** Plays the program's n-th level by its game's own rules. */
    private interface Games {
        void play(int level, boolean win) throws Exception;
    }

    private ProgramWalk walk;

    /**
     * Frames come as the test's clock moves (the initializer's progress animation never ends);
     * sounds play for a second; the activity tracker forgets the screens of earlier tests, which
     * are never stopped.
     */
    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        for (String count : new String[]{"startedCount", "createdCount"}) {
            Field field = CoreService.class.getDeclaredField(count);
            field.setAccessible(true);
            field.setInt(CoreService.getInstance(), 0);
        }
    }

    @After
    public void unpaid() {
        BillingClient.answerPaid(false);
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

    @SuppressWarnings("unchecked")
    private static MediaPlayer player(int sound) throws Exception {
        Field players = app.audio.SoundManager.class.getDeclaredField("players");
        players.setAccessible(true);
        return ((Map<Integer, MediaPlayer>) players.get(SoundManager.getInstance())).get(sound);
    }

    private static boolean musicPlays() throws Exception {
        return player(R.raw.bg_music1) != null && player(R.raw.bg_music1).isPlaying();
    }

    /** The system's part when a reminder's time comes: its receiver gets the alarm's intent. */
    private static void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        new NotificationReceiver().onReceive(app(), shadowOf(alarm.operation).getSavedIntent());
    }

    /** The first v2 levels get their progress as the game world's data fix gives it. */
    private static void openTheFirstV2Levels() throws Exception {
        LevelManager.getInstance().setFixesEnabled(true);
        LevelManager.getInstance().reset();
    }

    /** v2: a hint and every difference, or misses until the level is lost. */
    private static void playV2(int order, boolean win) {
        GameController game = new GameController((GameLevel) LevelManager.getInstance().getLevel(order));
        game.start();
        if (!win) {
            for (int i = 0; i < 5; i++) {
                game.handleTap(new Point<>(0, 0), 0);
            }
            return;
        }
        game.useHint();
        for (String name : game.getLevel().getDiffs().keySet()) {
            Bounds<Integer> bounds = game.findDiffBounds(name);
            game.handleTap(new Point<>(bounds.getPosition().getX() + 1, bounds.getPosition().getY() + 1), 0);
        }
    }

    /** v1: the same, on the n-th level of lvls.dat. */
    private static void playV1(int order, boolean win) {
        app.game.level.LevelManager levels = app.game.level.LevelManager.getInstance();
        SpotDiffPuzzle puzzle = (SpotDiffPuzzle) levels.getLevel(order - 1);
        levels.setCurrentLevel(puzzle);
        SpotDiffGame game = new SpotDiffGame(puzzle);
        game.start();
        if (!win) {
            for (int i = 0; i < 5; i++) {
                game.onTapped(new Point<>(5, 5), 0);
            }
            return;
        }
        game.showHint();
        for (String name : new ArrayList<>(puzzle.getUnfoundDiffs())) {
            Bounds<Integer> bounds = game.regionFor(name);
            game.onTapped(new Point<>(bounds.getPosition().getX() + 1, bounds.getPosition().getY() + 1), 0);
        }
    }

    // Initializer failure

    /** A file where the databases' folder must go, so the game data cannot be copied. */
    private static File blockDatabaseCopy() throws Exception {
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
        ProgramWalk.settle();
        assertTrue(walk.next() instanceof LevelsActivity);
    }

    @Test
    public void v2ExitAfterAFailedCopyIsTrackedLoggedAndLeaves() throws Exception {
        blockDatabaseCopy();
        new ProgramWalk("v2-exit").from(Splash.class, InitializerActivity.class);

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

    // Analytics

    private void screensReachAnalytics(String name, Class<? extends Activity> splash, Class<? extends Activity> levels) throws Exception {
        start(name, splash, levels);

        assertTrue(logged("Analytics", "screen InitializerScreen"));
        assertTrue(logged("Analytics", "screen LevelsScreen"));
        Logger.exception(new IOException("caught"));
        assertTrue(logged("Crashlytics", "Recorded exception"));
    }

    @Test
    public void v2ScreensAndTheStartReachAnalytics() throws Exception {
        screensReachAnalytics("v2-analytics", Splash.class, LevelsActivity.class);
        assertTrue(logged("Analytics", "event init_success"));
    }

    @Test
    @Config(application = com.melsaro.v1.core.Application.class)
    public void v1ScreensReachAnalytics() throws Exception {
        screensReachAnalytics("v1-analytics", com.melsaro.v1.ui.Splash.class, com.melsaro.v1.ui.LevelsActivity.class);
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
        LevelsActivity levels = (LevelsActivity) start("v2-lives", Splash.class, LevelsActivity.class);
        AppState.get().setTutorialDone(true);
        levels.openLevelByOrder(1);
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

    // Ads

    /** Consent first; an interstitial every second game; the video's reward; none once paid for. */
    private static void adsFollowConsentGamesRewardsAndPayment(Games games, Runnable watchForSpecialLevel,
            BooleanSupplier specialLevelUnlocked) throws Exception {
        AdsManager ads = AppCore.getAds();
        assertTrue(Preferences.getInstance().getBoolean("A3AdsManager_ConsentFormShown", false));
        assertFalse(ads.areAdsPersonalized());

        games.play(1, false);
        assertFalse(ads.canShowInterstitialAd());
        games.play(2, false);
        assertTrue(ads.canShowInterstitialAd());
        ads.showInterstitialAd();
        games.play(3, false);
        assertFalse(ads.canShowInterstitialAd());

        watchForSpecialLevel.run();
        ProgramWalk.settle();
        assertTrue(specialLevelUnlocked.getAsBoolean());

        BillingClient.answerPaid(true);
        AppCore.getStore().purchase(AppCore.getStore().getProduct(AppCore.getStore().getRemoveAdsSku()));
        games.play(4, false);
        assertFalse(ads.canShowInterstitialAd());
        assertFalse(ads.isVideoAdReady());
    }

    @Test
    public void v2AdsAskConsentShowEverySecondGameGrantTheirRewardAndStopWhenPaidFor() throws Exception {
        LevelsActivity levels = (LevelsActivity) start("v2-ads", Splash.class, LevelsActivity.class);
        openTheFirstV2Levels();
        adsFollowConsentGamesRewardsAndPayment(ServicesTest::playV2, () -> levels.playSpecialLevel(4),
                () -> ((GameLevel) LevelManager.getInstance().getLevel(4)).isSpecialUnlocked());
    }

    @Test
    @Config(application = com.melsaro.v1.core.Application.class)
    public void v1AdsAskConsentShowEverySecondGameGrantTheirRewardAndStopWhenPaidFor() throws Exception {
        com.melsaro.v1.ui.LevelsActivity levels = (com.melsaro.v1.ui.LevelsActivity)
                start("v1-ads", com.melsaro.v1.ui.Splash.class, com.melsaro.v1.ui.LevelsActivity.class);
        adsFollowConsentGamesRewardsAndPayment(ServicesTest::playV1, () -> levels.unlockSpecialLevel(3),
                () -> ((Level) app.game.level.LevelManager.getInstance().getLevel(3)).isSpecialUnlocked());
    }

    // Sounds and stats

    private void soundsFollowTheirTogglesAndTheProfileShowsTheStats(Activity levels, Games games,
            Class<? extends Activity> profile) throws Exception {
        levels.findViewById(R.id.app_mm_music_btn).performClick();
        assertEquals(0f, shadowOf(player(R.raw.bg_music1)).getLeftVolume(), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        levels.findViewById(R.id.app_mm_sound_btn).performClick();
        SoundManager.getInstance().playDiffMiss();
        assertNull(player(R.raw.diff_miss));

        games.play(1, true);
        games.play(2, false);
        StatsManager stats = StatsManager.getInstance();
        assertEquals(2, stats.getTotalGames());
        assertEquals(0.5f, stats.getAvgHintsPerGame(), 0f);
        assertEquals(5f, stats.getAvgMissesPerGame(), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        levels.findViewById(R.id.app_mm_profile_btn).performClick();
        Activity shown = walk.next();
        assertTrue(profile.isInstance(shown));
        assertEquals("1", ((TextView) shown.findViewById(R.id.app_profile_wins)).getText().toString());
        assertEquals("1", ((TextView) shown.findViewById(R.id.app_profile_loses)).getText().toString());
    }

    @Test
    public void v2SoundsFollowTheirTogglesAndTheProfileShowsTheStats() throws Exception {
        Activity levels = start("v2-sounds", Splash.class, LevelsActivity.class);
        openTheFirstV2Levels();
        soundsFollowTheirTogglesAndTheProfileShowsTheStats(levels, ServicesTest::playV2, ProfileActivity.class);
    }

    @Test
    @Config(application = com.melsaro.v1.core.Application.class)
    public void v1SoundsFollowTheirTogglesAndTheProfileShowsTheStats() throws Exception {
        Activity levels = start("v1-sounds", com.melsaro.v1.ui.Splash.class, com.melsaro.v1.ui.LevelsActivity.class);
        soundsFollowTheirTogglesAndTheProfileShowsTheStats(levels, ServicesTest::playV1, com.melsaro.v1.ui.ProfileActivity.class);
    }
}
