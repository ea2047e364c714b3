package app.util;

import android.os.SystemClock;

/**
 * Lets a click (or any action) through at most once per interval. A guard made with
 * {@code restartOnClick} false is a cooldown: checking does not restart it, {@link #start()} does.
 */
public class ClickGuard {

    private static final long DEFAULT_INTERVAL_MS = 500;

    private final long intervalMs;
    private final boolean restartOnClick;
    private long startedAt;

    public ClickGuard() {
        this(DEFAULT_INTERVAL_MS);
    }

    public ClickGuard(long intervalMs) {
        this(intervalMs, true);
    }

    public ClickGuard(long intervalMs, boolean restartOnClick) {
        this.intervalMs = intervalMs;
        this.restartOnClick = restartOnClick;
        // Starting one interval back lets the very first check pass.
        this.startedAt = -intervalMs;
    }

    public void start() {
        startedAt = SystemClock.elapsedRealtime();
    }

    public boolean canClick() {
        // Elapsed realtime keeps counting in sleep and ignores changes to the wall clock.
        if (SystemClock.elapsedRealtime() - startedAt < intervalMs) {
            return false;
        }
        // Without restart, only start() opens a new interval.
        if (restartOnClick) {
            start();
        }
        return true;
    }
}
