/*
 * Keeps a boolean under its key, read through Preferences.getBoolean when constructed and written
 * with putBoolean by save, with the given default.
 */
package app.core.prefs;

import android.content.SharedPreferences;

public class PersistedBoolean extends Preference<Boolean> {

    public PersistedBoolean(String key, boolean defaultValue) {
        super(key, defaultValue);
    }

    @Override
    protected Boolean read(Preferences preferences, Boolean defaultValue) {
        // A key absent from the store yields the default given to the constructor.
        return preferences.getBoolean(key, defaultValue);
    }

    @Override
    protected void write(SharedPreferences.Editor editor) {
        editor.putBoolean(key, value);
    }
}
