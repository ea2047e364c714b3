/*
 * Turns activity lifecycle calls into app-wide state through one shared instance. Each call goes
 * on to the config's modules, and a resumed activity becomes the current one. Two counters track
 * the screens: no started activity means the app is in the background, reported once until the
 * next start, and no created activity means the app is closed.
 */
package com.melsaro.app3arabilib.core;

import android.app.Activity;

/**
 * Follows the screens: keeps the current activity, passes each screen's lifecycle to the
 * registered modules, and tells the application when it goes to the background, comes back, or
 * closes its last screen.
 */
public class CoreService {

    private static final CoreService instance = new CoreService();

    private Activity currentActivity;
    /**
     * Goes up on start and down on stop; createdCount goes up on create and down on destroy.
     */
    private int startedCount;
    private int createdCount;
    private boolean inBackground;

    public static CoreService getInstance() {
        return instance;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void onActivityCreated(Activity activity) {
        createdCount++;
        for (BaseModule module : modules()) module.onViewCreated(activity);
    }

    public void onActivityStarted(Activity activity) {
        startedCount++;
        for (BaseModule module : modules()) module.onStart(activity);
        // Foreground is reported only after a background report. Clearing the flag first keeps
        // later starts from reporting it again.
        if (inBackground) {
            inBackground = false;
            AppCore.getApplication().onAppForeground(activity);
        }
    }

    public void onActivityRestarted(Activity activity) {
        for (BaseModule module : modules()) module.onRestart(activity);
    }

    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        for (BaseModule module : modules()) module.onResume(activity);
    }

    public void onActivityPaused(Activity activity) {
        for (BaseModule module : modules()) module.onPause(activity);
    }

    public void onActivityStopped(Activity activity) {
        startedCount--;
        for (BaseModule module : modules()) module.onStop(activity);
        // A zero count while the stopping activity is finishing does not count as background. For
        // example, closing the last screen leaves inBackground false.
        if (startedCount == 0 && !activity.isFinishing()) {
            inBackground = true;
            AppCore.getApplication().onAppBackground(activity);
        }
    }

    public void onActivityBackPressed(Activity activity) {
    }

    public void onActivityDestroyed(Activity activity) {
        createdCount--;
        for (BaseModule module : modules()) module.onDestroy(activity);
        // Only the current activity is cleared, since another screen may already have been resumed
        // and made current.
        if (activity == currentActivity) {
            currentActivity = null;
        }
        if (createdCount == 0) {
            AppCore.getApplication().onAppClosed();
        }
    }

    private Iterable<BaseModule> modules() {
        // With no config yet, modules get no calls, but the counters still change.
        return AppCore.getConfig() == null ? java.util.Collections.emptyList() : AppCore.getConfig().getModules();
    }
}
