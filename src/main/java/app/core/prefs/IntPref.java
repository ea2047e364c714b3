/*
 * Keeps an int under its key: read through Preferences.getInt when constructed, with the given
 * default, and written with putInt by save.
 */
package app.core.prefs;

import android.content.SharedPreferences;

public class IntPref extends Preference<Integer> {

    public IntPref(String key, int defaultValue) {
        super(key, defaultValue);
    }

    @Override
    protected Integer read(Preferences preferences, Integer defaultValue) {
        // The boxed default is unboxed here, but the constructor only takes a primitive int, so it
        // is never null.
        return preferences.getInt(key, defaultValue);
    }

    @Override
    protected void write(SharedPreferences.Editor editor) {
        editor.putInt(key, value);
    }
}
