package com.melsaro.app3arabilib.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.melsaro.app3arabilib.views.activties.A3Activity;
import com.melsaro.shared.core.AnalyticsTracker;

import java.util.Map;

import app.callbacks.BooleanCallback;
import app.core.prefs.StringPref;
import app.callbacks.VoidCallback;
import app.util.StringUtils;

/**
 * The framework's application: the hooks the app overrides for going to the background, coming
 * back and closing, the app-wide dialogs, sharing and leaving the app; both programs log to the
 * analytics and the crash log alike.
 */
public abstract class A3Application extends Application {

    /**
     * null until isVersionChanged first decides, then fixed for the life of the process.
     */
    private Boolean versionChanged;

    protected abstract Class<?> getExitActivityClass();

    protected void onAppBackground(Activity activity) {
    }

    protected void onAppForeground(Activity activity) {
    }

    protected void onAppClosed() {
    }

    public abstract void showMessageDialog(A3Activity activity, String title, String message, String okText, boolean cancelable);

    public void showMessageDialogWithCallback(A3Activity activity, String title, String message, String okText, boolean cancelable, VoidCallback callback) {
        showMessageDialog(activity, title, message, okText, cancelable);
    }

    public void showConfirmDialog(A3Activity activity, String title, String message, String okText, String cancelText, boolean cancelable, BooleanCallback callback) {
    }

    public abstract void shareApp();

    public void logEvent(String event, Map<String, Object> params) {
        // Empty or null event names are dropped before reaching the tracker.
        if (StringUtils.isEmpty(event))
            return;

        AnalyticsTracker.getInstance().logEvent(event, params);
    }

    public void logMessage(String msg) {
        try
        {
            // Crashlytics calls are serialized on the class object so concurrent logging threads
            // do not interleave.
            synchronized (FirebaseCrashlytics.class) {
                final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

                crashlytics.log(msg);
            }
        } catch (Exception e) {
            // Logging failures are swallowed and written to logcat so crash reporting can never
            // crash the app.
            Log.e(getClass().getSimpleName(), "An error occurreed while writing to crashlytics", e);
        }
    }

    public void logException(Exception e) {
        try
        {
            // Locked on the same class object as logMessage, so messages and exceptions do not
            // interleave.
            synchronized (FirebaseCrashlytics.class) {
                final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

                crashlytics.recordException(e);
            }
        } catch (Exception ex) {
            Log.e(getClass().getSimpleName(), "An error occurreed while writing to crashlytics", ex);
        }
    }

    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty name when the package is not found.
            return "";
        }
    }

    /**
     * Whether this run's version differs from the one of the run before (true on the first run).
     * Decided once a process, when first asked, and remembered for the next run.
     */
    public boolean isVersionChanged() {
        if (versionChanged == null) {
            // Default null, so on the first run no stored name matches and the version counts as
            // changed.
            StringPref lastVersion = new StringPref("A3Application_LastVersion", null);
            versionChanged = !getVersionName().equals(lastVersion.get());
            // Saved at once, so the next run compares with this version and not an older one.
            lastVersion.set(getVersionName());
            lastVersion.save();
        }
        return versionChanged;
    }

    /** Starts the app again at the given screen, closing every other. */
    public void relaunch(Class<?> activityClass) {
        Intent intent = new Intent(this, activityClass);
        // NEW_TASK is needed to start an activity from the application context; CLEAR_TASK ends
        // the task's activities first.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /** Leaves the app through its exit screen. */
    public void exitApp() {
        Intent intent = new Intent(this, getExitActivityClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /** Opens the store's list of the maker's apps, the maker taken from the package name. */
    public void showMoreApps() {
        // The package name's segment after the first dot, e.g. "a.b.c" gives "b".
        openUri("market://search?q=pub:" + getPackageName().split("\\.")[1]);
    }

    /** Opens the uri in the app that handles it; false when none does. */
    boolean openUri(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // NEW_TASK because this starts from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
            return true;
        } catch (android.content.ActivityNotFoundException e) {
            return false;
        }
    }
}
