package app.util;

import java.util.Locale;

/**
 * The current time, and durations in milliseconds as text.
 */
public class Clock {

    public static long now() {
        return System.currentTimeMillis();
    }

    /** "h:mm:ss", e.g. 3,725,000 ms gives "1:02:05". */
    public static String formatDuration(long millis) {
        // Whole seconds only: 59,999 ms shows as "0:00:59".
        long seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** "m:ss", e.g. 65,000 ms gives "1:05". */
    public static String formatShortDuration(long millis) {
        long seconds = millis / 1000;
        // Minutes are not wrapped at an hour: 3,725,000 ms gives "62:05".
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
