package com.melsaro.app3arabilib.core;

import android.app.Application;
import android.content.Context;

/**
 * The one facade through which the screens and managers reach the running app and its services.
 */
public class AppCore {

    private static Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    public static Context getContext() {
        return application;
    }
}
