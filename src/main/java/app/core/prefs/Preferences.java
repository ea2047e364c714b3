/*
 * Wraps the app context's private SharedPreferences file and passes the typed reads straight to
 * it. Writing goes through edit, which is package-private, so only classes of this package get an
 * editor from here.
 */
package app.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.melsaro.app3arabilib.core.AppCore;

/**
 * The app's one preferences store, over SharedPreferences.
 */
public class Preferences {

    private static final String FILE_NAME = "A3Preferences";

    private final SharedPreferences preferences;

    private Preferences(Context context) {
        // MODE_PRIVATE keeps the file readable and writable by this app alone.
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** Android keeps one SharedPreferences per file, so each instance reads and writes the same store. */
    public static Preferences getInstance() {
        return new Preferences(AppCore.getContext());
    }

    /**
     * Each getter returns the default when the key is absent; a key stored under another type
     * makes SharedPreferences throw ClassCastException.
     */
    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    SharedPreferences.Editor edit() {
        return preferences.edit();
    }
}
