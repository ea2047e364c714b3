package app.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on the main thread, on the main thread after a delay, or on a background thread.
 */
public class ThreadUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread, so background tasks run one at a time in the order given.
     */
    private static final ExecutorService background = Executors.newSingleThreadExecutor();

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this returns; elsewhere it is
        // queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void runDelayed(long delayMs, Runnable runnable) {
        // Always queued, even when called from the main thread.
        mainHandler.postDelayed(runnable, delayMs);
    }

    public static void runInBackground(Runnable runnable) {
        background.execute(runnable);
    }
}
