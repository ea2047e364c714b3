package com.melsaro.app3arabilib.core;

/**
 * Leads the player out of the app: to its store page, or out through the exit screen.
 */
public class Navigator {

    /** Opens this app's store page; false when nothing can open it. */
    public boolean openRatePage() {
        A3Application application = AppCore.getApplication();
        // Built from the package name, so it opens the page of the running app.
        return application.openUri("market://details?id=" + application.getPackageName());
    }

    public void close() {
        AppCore.getApplication().exitApp();
    }
}
