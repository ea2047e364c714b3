package com.melsaro.app3arabilib.views.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.core.AppState;
import com.melsaro.finddiffv1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The splash opens, in this order of precedence: the initializer, the language pick (until a
 * language is picked), the tutorial (until it is done, not closable), then the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class A3SplashActivityTest {

    public static class Initializer extends Activity {
    }

    public static class LanguagePick extends Activity {
    }

    public static class Tutorial extends Activity {
    }

    public static class Main extends Activity {
    }

    static boolean showInitializer;

    /** A splash with every step on, the initializer as the test says. */
    public static class TestSplash extends A3SplashActivity {
        @Override
        protected int getBackgroundRes() {
            return R.drawable.a3_splash_background;
        }

        @Override
        public Class<?> getInitializerClass() {
            return Initializer.class;
        }

        @Override
        public boolean shouldShowInitializer() {
            return showInitializer;
        }

        @Override
        public Class<?> getLanguagePickClass() {
            return LanguagePick.class;
        }

        @Override
        public boolean shouldShowLanguagePick() {
            return true;
        }

        @Override
        public Class<?> getTutorialClass() {
            return Tutorial.class;
        }

        @Override
        public boolean shouldShowTutorial() {
            return true;
        }

        @Override
        public Class<?> getMainClass() {
            return Main.class;
        }
    }

    /** Shows a splash, waits out its 3 s, and gives the screen it opened. */
    private static Intent next() {
        Activity splash = Robolectric.buildActivity(TestSplash.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return Shadows.shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void opensInitializerThenLanguagePickThenTutorialThenMain() {
        AppCore.setApplication(RuntimeEnvironment.getApplication());

        showInitializer = true;
        assertEquals(Initializer.class.getName(), next().getComponent().getClassName());

        showInitializer = false;
        assertEquals(LanguagePick.class.getName(), next().getComponent().getClassName());

        AppState.get().setLanguagePicked(true);
        Intent tutorial = next();
        assertEquals(Tutorial.class.getName(), tutorial.getComponent().getClassName());
        assertFalse(tutorial.getBooleanExtra("CanBeClosed", true));

        AppState.get().setTutorialDone(true);
        assertEquals(Main.class.getName(), next().getComponent().getClassName());
    }
}
