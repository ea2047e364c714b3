package com.melsaro.app3arabilib.core;

import java.util.Map;

/**
 * A module: initialized with its section of the settings (under its config key), it registers its
 * event listeners and follows the lifecycle of the screens.
 */
public abstract class BaseModule {

    protected Map<String, Object> config;

    public abstract String getTag();

    public abstract String getConfigKey();

    /**
     * The config is set before registerListeners runs, so listeners can read it; it is null when
     * the settings have no section under the config key.
     */
    public void initialize(Map<String, Object> config) {
        this.config = config;
        registerListeners();
    }

    public void registerListeners() {
    }

    public void onViewCreated(Object sender) {
    }

    public void onStart(Object sender) {
    }

    public void onResume(Object sender) {
    }

    public void onPause(Object sender) {
    }

    public void onStop(Object sender) {
    }

    public void onRestart(Object sender) {
    }

    public void onDestroy(Object sender) {
    }

    public void onActivityResult(Object sender) {
    }
}
