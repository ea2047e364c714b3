/*
 * Abstract base for the services tests. Subclasses pass in their own splash, levels and settings
 * classes. Each test records every media player the program creates in players and keeps its walk
 * in walk, which is closed after the test. music() picks the started looping player out of
 * players. fire() plays the system's part by handing an alarm's saved intent to
 * NotificationReceiver.
 */
package com.melsaro.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.core.AppState;
import com.melsaro.app3arabilib.service.notifications.NotificationReceiver;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.StatsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The services of a program, from its start (V1ServicesTest, V2ServicesTest): a start step that
 * fails, background and foreground, reminders, sounds and stats, the crash log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ServicesTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    protected static final long DAY = 86400000L;

    protected ProgramWalk walk;
    /**
     * Kept in creation order for the whole test. Its size serves as the count of sounds made.
     */
    protected final List<MediaPlayer> players = new ArrayList<>();

    /** The host's media player tells each player the program makes. */
    @Before
    public void setUp() {
        // Registered before any walk starts, so every player created during the start is recorded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** The screens close as Android closes them, so none counts as open in the next test. */
    @After
    public void closeScreens() {
        // Null when the test never walked.
        if (walk != null) {
            walk.close();
        }
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected ProgramWalk walk(String name) {
        walk = new ProgramWalk(name);
        return walk;
    }

    /** Starts the program to its levels screen; the walk goes on from there. */
    protected Activity start(String name, Class<? extends Activity> splash, Class<? extends Activity> levels) throws Exception {
        List<Activity> reached = walk(name).from(splash, levels);
        return reached.get(reached.size() - 1);
    }

    protected static boolean logged(String tag, String start) {
        // Matches by message prefix against everything logged under the tag.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.startsWith(start));
    }

    /** The music: the one looping sound, while it plays; null when none plays. */
    protected MediaPlayer music() {
        for (MediaPlayer player : players) {
            // Being both started and looping is what sets the music apart from one-shot sounds.
            if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED && player.isLooping()) {
                return player;
            }
        }
        return null;
    }

    protected boolean musicPlays() {
        return music() != null;
    }

    /** The system's part when a reminder's time comes: its receiver gets the alarm's intent. */
    protected static void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Takes the intent saved in the alarm's PendingIntent and hands it to a new receiver.
        new NotificationReceiver().onReceive(app(), shadowOf(alarm.operation).getSavedIntent());
    }


    // Background and foreground

    /** The screens the start left behind stop; the last one goes to the background. */
    protected static void toBackground(List<Activity> reached) {
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        for (Activity activity : reached) {
            // The last screen is paused and stopped even though it is not finishing. Earlier
            // screens that did not finish are left as they are.
            if (activity.isFinishing() || activity == reached.get(reached.size() - 1)) {
                system.callActivityOnPause(activity);
                system.callActivityOnStop(activity);
            }
        }
    }

    protected static void toForeground(Activity screen) throws Exception {
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // Restart, start, resume is the order a screen returns from the background in. The settle
        // then lets the music pick up again.
        system.callActivityOnRestart(screen);
        system.callActivityOnStart(screen);
        system.callActivityOnResume(screen);
        ProgramWalk.settle();
    }

    protected void checkMusicInTheBackground(String name, Class<? extends Activity> splash, Class<? extends Activity> levelsScreen) throws Exception {
        List<Activity> reached = walk(name).from(splash, levelsScreen);
        assertTrue(musicPlays());

        toBackground(reached);
        assertFalse(musicPlays());

        toForeground(reached.get(reached.size() - 1));
        assertTrue(musicPlays());
        // Coming back must not start any new screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // Notifications

    protected void remindersAreScheduledPostedAndStopInSettings(String name, Class<? extends Activity> splash,
            Class<? extends Activity> levelsScreen, Class<? extends Activity> settings) throws Exception {
        Activity levels = start(name, splash, levelsScreen);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = new ArrayList<>(alarms.getScheduledAlarms());
        // sort(null) uses the alarms' own ordering. The offset check below expects that order to
        // be by trigger time.
        scheduled.sort(null);
        int[] days = {1, 3, 6, 9, 12, 15, 18, 21, 24, 27, 30, 42, 58, 87, 116};
        assertEquals(days.length, scheduled.size());
        for (int i = 0; i < days.length; i++) {
            // Offsets are measured from the first alarm. For example, day 3 must fire (3 − 1) ×
            // DAY = 172,800,000 ms after it, and all 15 alarms are checked this way.
            assertEquals((days[i] - 1) * DAY, scheduled.get(i).getTriggerAtMs() - scheduled.get(0).getTriggerAtMs());
        }

        fire(scheduled.get(0));
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app().getString(R.string.tf_notification_lives_full_title), posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(splash.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        // Clearing the posted notifications lets the final check count only what is posted after
        // reminders are turned off.
        notifications.cancelAll();

        levels.findViewById(R.id.app_mm_settings_btn).performClick();
        assertTrue(settings.isInstance(walk.next()));
        // Settings is now the current activity, so its button is found through AppCore. The click
        // must remove every scheduled alarm.
        AppCore.getCurrentActivity().findViewById(R.id.app_settings_notification_btn).performClick();
        assertEquals(0, alarms.getScheduledAlarms().size());
        // Even if an alarm that was already handed out fires, nothing is posted.
        fire(scheduled.get(1));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    // Sounds and stats

    /** The menu's music and sound toggles, then the first level; gives the count of players made so far. */
    protected int toggleMusicAndSoundThenPlay(Activity levels) throws Exception {
        MenuTest.tap(levels.findViewById(R.id.app_mm_music_btn));
        assertEquals(R.drawable.app_musicoff, MenuTest.icon(levels.findViewById(R.id.app_mm_music_btn)));
        // Turning the music off mutes it rather than stopping it, which is why music() still finds
        // the player.
        assertEquals(0f, shadowOf(music()).getLeftVolume(), 0f);
        MenuTest.tap(levels.findViewById(R.id.app_mm_sound_btn));
        assertEquals(R.drawable.app_soundoff, MenuTest.icon(levels.findViewById(R.id.app_mm_sound_btn)));
        // With the tutorial marked done, tapping the first level opens the game directly rather
        // than the tutorial.
        AppState.get().setTutorialDone(true);
        MenuTest.tap(levels.findViewById(R.id.app_mm_play_btn));
        ProgramWalk.settle();
        MenuTest.grid(levels).getChildAt(0).performClick();
        // The caller passes this count back later to show that no new player was made while the
        // sound was off.
        return players.size();
    }

    /** Back on the menu: no sound played in the games, which the stats and the profile count. */
    protected void noSoundPlayedAndTheProfileShowsTheStats(Activity levels, int sounds) throws Exception {
        levels.onBackPressed();
        ProgramWalk.settle();
        // No player beyond the earlier count means no sound was created in the games.
        assertEquals(sounds, players.size());
        StatsManager stats = StatsManager.getInstance();
        // The two games show up in the profile as one win and one loss.
        assertEquals(2, stats.getTotalGames());
        MenuTest.tap(levels.findViewById(R.id.app_mm_profile_btn));
        Activity profile = walk.next();
        assertEquals("1", ((TextView) profile.findViewById(R.id.app_profile_wins)).getText().toString());
        assertEquals("1", ((TextView) profile.findViewById(R.id.app_profile_loses)).getText().toString());
    }

}
