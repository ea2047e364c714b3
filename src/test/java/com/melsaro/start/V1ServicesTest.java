/*
 * Runs v1's start and service checks through the helpers it inherits from ServicesTest, with
 * Robolectric creating v1's own Application class. Each test gives its walk a name, starts at the
 * Splash and expects to land on the levels screen. The sounds test goes further: it plays one game
 * to a loss and a replay, then to a win, before checking that no sound played and that the profile
 * shows the stats.
 */
package com.melsaro.start;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melsaro.finddiffv1.R;
import com.melsaro.v1.core.Application;
import com.melsaro.v1.spotdiff.ui.SpotDiffActivity;
import com.melsaro.v1.ui.GameSettingsActivity;
import com.melsaro.v1.ui.LevelsActivity;
import com.melsaro.v1.ui.Splash;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/** The v1 program's services. */
@Config(application = Application.class)
public class V1ServicesTest extends ServicesTest {

    /** v1 decides so: a failed load goes to the crash log and the start goes on. */
    @Test
    public void aFailedLoadIsLoggedAndTheStartGoesOn() throws Exception {
        // An empty levels file makes the load at start fail, which is the case this test needs.
        new FileOutputStream(new File(app().getFilesDir(), "lvls.dat")).close();

        // start walks from Splash to LevelsActivity and hands back the last screen it reached.
        Activity levels = start("v1-init", Splash.class, LevelsActivity.class);

        assertTrue(levels instanceof LevelsActivity);
        // The failed load leaves a line under the crash-log tag with this prefix, yet the walk
        // still ends on the levels screen.
        assertTrue(logged("Crashlytics", "AppContext.initializeContext: "));
    }

    @Test
    public void musicStopsInTheBackgroundAndComesBack() throws Exception {
        checkMusicInTheBackground("v1-background", Splash.class, LevelsActivity.class);
    }

    @Test
    public void remindersAreScheduledAtTheConfiguredDaysPostedOpenSplashAndStopInSettings() throws Exception {
        remindersAreScheduledPostedAndStopInSettings("v1-notifications", Splash.class,
                LevelsActivity.class, GameSettingsActivity.class);
    }

    @Test
    public void soundsFollowTheirTogglesAndTheProfileShowsTheStats() throws Exception {
        Activity levels = start("v1-sounds", Splash.class, LevelsActivity.class);
        // The count returned here is passed to the final check so it can be compared after play.
        int sounds = toggleMusicAndSoundThenPlay(levels);
        SpotDiffActivity game = (SpotDiffActivity) walk.next();
        // The same game is lost and replayed, then solved, so the profile has a loss and a win
        // behind its stats.
        V1PlayTest.press(V1PlayTest.lose(game), R.id.app_game_end_replay_level);
        ProgramWalk.settle();
        V1PlayTest.press(V1PlayTest.solve(game), R.id.app_game_end_menu);
        ProgramWalk.settle();
        noSoundPlayedAndTheProfileShowsTheStats(levels, sounds);
    }
}
