package app.core.prefs;

import android.content.SharedPreferences;

/**
 * Keeps a String under its key through getString and putString; with a null default, an absent key
 * reads back as null.
 */
public class StringPref extends Preference<String> {

    public StringPref(String key, String defaultValue) {
        super(key, defaultValue);
    }

    @Override
    protected String read(Preferences preferences, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    @Override
    protected void write(SharedPreferences.Editor editor) {
        editor.putString(key, value);
    }
}
