/*
 * Holds one typed value in memory, and each subclass picks the SharedPreferences type through its
 * read and write; set changes only the in-memory copy until save writes it.
 */
package app.core.prefs;

import android.content.SharedPreferences;

/**
 * One stored value: read when made, changed with {@link #set}, written with {@link #save}.
 */
public abstract class Preference<T> {

    protected final String key;
    protected T value;

    protected Preference(String key, T defaultValue) {
        this.key = key;
        // The key is assigned first because the subclass's read runs here and looks the key up.
        this.value = read(Preferences.getInstance(), defaultValue);
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }

    public void save() {
        SharedPreferences.Editor editor = Preferences.getInstance().edit();
        write(editor);
        // apply writes to disk in the background, so save returns before the file is updated.
        editor.apply();
    }

    protected abstract T read(Preferences preferences, T defaultValue);

    protected abstract void write(SharedPreferences.Editor editor);
}
