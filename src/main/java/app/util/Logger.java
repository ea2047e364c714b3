/*
 * Each method builds its text with message or format and writes it to the Android log at its own
 * level. Except for info, it then hands the result to report or logException, which forward it
 * only when crashLog returns an application.
 */
package app.util;

import android.util.Log;

import com.melsaro.app3arabilib.core.A3Application;
import com.melsaro.app3arabilib.core.AppCore;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The app's log: messages (with optional format arguments) and exceptions, to the Android log.
 */
public class Logger {

    private static final String TAG = "A3";

    public static void info(String message, Object... args) {
        Log.i(TAG, message(message, args));
    }

    public static void warn(String message, Object... args) {
        Log.w(TAG, message(message, args));
        report(message(message, args));
    }

    public static void error(String message, Object... args) {
        Log.e(TAG, message(message, args));
        report(message(message, args));
    }

    private static void report(String text) {
        if (crashLog() != null) {
            crashLog().logMessage(text);
        }
    }

    /** Warnings, errors and exceptions also go to the app's crash log, while its config has logging on. */
    private static A3Application crashLog() {
        // Null when the context is not an A3Application, no config is set yet, or the config has
        // logging off.
        return AppCore.getContext() instanceof A3Application && AppCore.getConfig() != null
                && AppCore.getConfig().isLoggingEnabled() ? (A3Application) AppCore.getContext() : null;
    }

    public static void exception(Exception exception) {
        Log.e(TAG, format(exception));
        if (crashLog() != null) {
            crashLog().logException(exception);
        }
    }

    public static String format(Throwable throwable) {
        StringWriter writer = new StringWriter();
        // Renders the full stack trace, causes included, into one string.
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    private static String message(String message, Object... args) {
        // Without arguments the text is used as is, so a stray % needs no escaping, and a null
        // message becomes "null".
        return args.length == 0 ? String.valueOf(message) : String.format(message, args);
    }
}
