/*
 * Keeps two once-only player flags in the preferences, reached through one shared instance. Each
 * getter reads a new PersistedBoolean under its key, defaulting to false, and the matching setter
 * writes under the same key.
 */
package com.melsaro.app3arabilib.core;

import app.core.prefs.PersistedBoolean;

/**
 * What the player has done once for all: picked a language, finished the tutorial.
 */
public class AppState {

    private static final AppState instance = new AppState();

    public static AppState get() {
        return instance;
    }

    public boolean isLanguagePicked() {
        return new PersistedBoolean("A3AppState_LanguagePicked", false).get();
    }

    public void setLanguagePicked(boolean picked) {
        save(new PersistedBoolean("A3AppState_LanguagePicked", false), picked);
    }

    public boolean isTutorialDone() {
        return new PersistedBoolean("A3AppState_TutorialDone", false).get();
    }

    public void setTutorialDone(boolean done) {
        save(new PersistedBoolean("A3AppState_TutorialDone", false), done);
    }

    /**
     * Both setters come through here, so each write is followed by a save.
     */
    private static void save(PersistedBoolean pref, boolean value) {
        pref.set(value);
        pref.save();
    }
}
