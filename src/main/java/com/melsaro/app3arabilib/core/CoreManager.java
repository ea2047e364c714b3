package com.melsaro.app3arabilib.core;

import java.util.HashMap;
import java.util.Map;

/**
 * A named manager: configured with its section of the app's settings, then initialized; it can be
 * reset, saved and destroyed.
 */
public abstract class CoreManager implements CoreErrors {

    /**
     * Starts empty, so a manager that is never configured reads an empty map rather than null.
     */
    protected Map<String, Object> settings = new HashMap<>();

    public abstract String getName();

    public abstract String getTag();

    protected void configure(Map<String, Object> settings) {
        // A null section keeps the current map instead of clearing it.
        if (settings != null) {
            this.settings = settings;
        }
    }

    public void initialize() {
        registerAdListeners();
    }

    /** Where a manager starts listening to the ad events. */
    public void registerAdListeners() {
    }

    public void reset() throws CoreException {
    }

    public void onSave() throws CoreException {
    }

    public void onDestroy() {
    }
}
