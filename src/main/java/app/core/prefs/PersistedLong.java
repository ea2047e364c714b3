/*
 * Keeps a long under its key: read through Preferences.getLong when constructed, with the given
 * default, and written with putLong by save.
 */
package app.core.prefs;

import android.content.SharedPreferences;

public class PersistedLong extends Preference<Long> {

    public PersistedLong(String key, long defaultValue) {
        super(key, defaultValue);
    }

    @Override
    protected Long read(Preferences preferences, Long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    @Override
    protected void write(SharedPreferences.Editor editor) {
        editor.putLong(key, value);
    }
}
