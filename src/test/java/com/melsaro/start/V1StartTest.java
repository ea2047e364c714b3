package com.melsaro.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.melsaro.finddiffv1.R;
import com.melsaro.v1.core.Application;
import com.melsaro.v1.ui.InitializerActivity;
import com.melsaro.v1.ui.LevelsActivity;
import com.melsaro.v1.ui.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * The v1 program starts as Android starts it: its own Application, its Splash, the initializer,
 * then the levels screen with the main menu showing. Run alone, it is the v1 start command:
 * `mvn -B -ntp test -Dtest=V1StartTest` (screenshots under target/screens/).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class V1StartTest {

    @Test
    public void startsThroughTheInitializerToTheLevelsScreenWithTheMenu() throws Exception {
        // Every screen reached from the Splash to the levels screen, in the order reached, so
        // index 0 and 1 are the splash and the initializer.
        List<Activity> reached = new ProgramWalk("v1").from(Splash.class, LevelsActivity.class);

        assertTrue(reached.get(0) instanceof Splash);
        assertTrue(reached.get(1) instanceof InitializerActivity);
        Activity last = reached.get(reached.size() - 1);
        assertTrue(last instanceof LevelsActivity);
        // The menu must already show on arrival, with no tap.
        assertEquals(View.VISIBLE, last.findViewById(R.id.app_levels_menu).getVisibility());
        // the screens reach the analytics (a stand-in's log lines)
        assertTrue(logged("screen InitializerScreen"));
        assertTrue(logged("screen LevelsScreen"));
    }

    private static boolean logged(String start) {
        // Matched by prefix, since an analytics line can carry more after the screen name.
        return ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.startsWith(start));
    }
}
