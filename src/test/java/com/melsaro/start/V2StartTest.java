package com.melsaro.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.melsaro.finddiffv1.R;
import com.melsaro.v2.ui.InitializerActivity;
import com.melsaro.v2.ui.LevelsActivity;
import com.melsaro.v2.ui.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * The v2 program starts as Android starts it: its Application (the manifest's), Splash, the
 * initializer, then the levels screen with the main menu showing. Run alone, it is the v2 start
 * command: `mvn -B -ntp test -Dtest=V2StartTest` (screenshots under target/screens/).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class V2StartTest {

    @Test
    public void startsThroughTheInitializerToTheLevelsScreenWithTheMenu() throws Exception {
        List<Activity> reached = new ProgramWalk("v2").from(Splash.class, LevelsActivity.class);

        // Order matters: Splash must come first and the initializer second.
        assertTrue(reached.get(0) instanceof Splash);
        assertTrue(reached.get(1) instanceof InitializerActivity);
        Activity last = reached.get(reached.size() - 1);
        assertTrue(last instanceof LevelsActivity);
        // The levels screen alone is not enough; its menu must be showing.
        assertEquals(View.VISIBLE, last.findViewById(R.id.app_levels_menu).getVisibility());
        // the screens reach the analytics (a stand-in's log lines)
        assertTrue(logged("screen InitializerScreen"));
        assertTrue(logged("screen LevelsScreen"));
        assertTrue(logged("event init_success"));
    }

    private static boolean logged(String start) {
        // A prefix match on the Analytics tag only, so extra text after the name still counts.
        return ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.startsWith(start));
    }
}
