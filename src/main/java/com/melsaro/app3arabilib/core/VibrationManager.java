/*
 * Stores the player's vibration setting, which defaults to on, in one shared instance. It vibrates
 * the device only when that setting is on and the device has a vibrator.
 */
package com.melsaro.app3arabilib.core;

import android.content.Context;
import android.os.Vibrator;

import app.core.prefs.PersistedBoolean;

/**
 * The device's vibration, and the player's setting that allows it.
 */
public class VibrationManager {

    private static final VibrationManager instance = new VibrationManager();
    /**
     * The preference key. isEnabled and setEnabled each build a PersistedBoolean on it with
     * default true, so both must keep the same key and default.
     */
    private static final String ENABLED_KEY = "A3VibrationManager_Enabled";

    public static VibrationManager getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return new PersistedBoolean(ENABLED_KEY, true).get();
    }

    public void setEnabled(boolean enabled) {
        PersistedBoolean pref = new PersistedBoolean(ENABLED_KEY, true);
        pref.set(enabled);
        pref.save();
    }

    /** Vibrates for the given milliseconds, when the setting allows it. */
    public void vibrate(long millis) {
        // The app context must already be set, because it is used before the setting or the
        // vibrator is checked.
        Vibrator vibrator = (Vibrator) AppCore.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (isEnabled() && vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(millis);
        }
    }
}
