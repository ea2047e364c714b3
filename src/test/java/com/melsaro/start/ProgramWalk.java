package com.melsaro.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts a program the way Android does: its Application (Robolectric made it), its launcher,
 * then each activity that the running one starts, in turn, letting the main looper and the
 * background work run between steps. Prints each activity reached and saves a screenshot of it
 * under target/screens/. The host's media player is told that each sound lasts an hour, longer
 * than any walk: it plays a looping sound's end twice over each time round, so a short music loop
 * would swamp the main looper.
 */
public class ProgramWalk {

    private final String program;
    private final List<Activity> reached = new ArrayList<>();

    public ProgramWalk(String program) {
        this.program = program;
    }

    /** Walks from the launcher until no new activity starts or the last one is of the given class. */
    public List<Activity> from(Class<? extends Activity> launcher, Class<? extends Activity> until) throws IOException, InterruptedException {
        // Every source reports 3,600,000 ms, one hour, and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        Intent next = new Intent(RuntimeEnvironment.getApplication(), launcher);
        // At most ten screens, so screens starting one another cannot loop forever.
        while (next != null && reached.size() < 10) {
            Activity activity = start(next);
            reached.add(activity);
            settle();
            System.out.println(program + ": reached " + activity.getClass().getName());
            screenshot(activity);
            // The screens the target starts stay in the list for next() to take.
            if (until != null && until.isInstance(activity)) {
                break;
            }
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // background work (the initializer's loading) may need more time on a busy machine
            for (int i = 0; next == null && until != null && i < 30; i++) {
                settle();
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
        return reached;
    }

    /** Starts the activity that the running one started last, lets it settle and screenshots it; null when none. */
    public Activity next() throws IOException, InterruptedException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        Activity activity = start(intent);
        reached.add(activity);
        settle();
        System.out.println(program + ": reached " + activity.getClass().getName());
        screenshot(activity);
        return activity;
    }

    /** Closes the screens reached as Android closes them: each finishes, is paused, stopped and destroyed once. */
    public void close() {
        // Screens that already finished are included; end() checks each one's stage, so none is
        // destroyed twice.
        for (Activity activity : reached) {
            activity.finish();
            end(activity);
        }
    }

    /** A finishing activity is paused, stopped and destroyed, each once, as Android does. */
    public static void end(Activity activity) {
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        Stage stage = ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity);
        // A resumed screen goes through pause, stop and destroy; a paused one through stop and
        // destroy; a stopped one only through destroy.
        if (stage == Stage.RESUMED) system.callActivityOnPause(activity);
        if (stage == Stage.RESUMED || stage == Stage.PAUSED) system.callActivityOnStop(activity);
        if (stage != Stage.DESTROYED) system.callActivityOnDestroy(activity);
    }

    /** Hands the finished activity's result to the one that started it. */
    public static void returnTo(Activity finished, Activity starter) throws Exception {
        settle();
        assertTrue(finished.isFinishing());
        end(finished);
        // The finished screen's own intent stands as the request its result answers.
        shadowOf(starter).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            // The intent must name a component; one without a component cannot be started here.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, post-create and resume, and makes
            // it visible.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, with time passing, while background work finishes. */
    public static void settle() throws InterruptedException {
        // Twenty rounds of 500 ms give ten seconds of looper time, with 20 ms of real sleep each
        // for background threads.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
    }

    public void screenshot(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Before layout the decor view measures 0, and a bitmap cannot be made with a zero side.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The count of screens reached numbers the files: in from() the first screen is added
        // before its screenshot, so it is number 1.
        File file = new File(dir, program + "-" + reached.size() + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
