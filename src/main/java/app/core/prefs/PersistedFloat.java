/*
 * Keeps a float under its key: read through Preferences.getFloat when constructed, with the given
 * default, and written with putFloat by save.
 */
package app.core.prefs;

import android.content.SharedPreferences;

public class PersistedFloat extends Preference<Float> {

    public PersistedFloat(String key, float defaultValue) {
        super(key, defaultValue);
    }

    @Override
    protected Float read(Preferences preferences, Float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    @Override
    protected void write(SharedPreferences.Editor editor) {
        editor.putFloat(key, value);
    }
}
