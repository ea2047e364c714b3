/*
 * Holds the app's small user settings through one shared instance. The settings are whether the
 * rate-us hint was used, whether the all-levels-completed message was shown, and the current theme
 * index, plus an unlocked flag kept only in memory. Each setter for a persisted value sets it and
 * then saves it at once. unlocked starts false whenever the class is loaded.
 */
package com.melsaro.shared.core;

import app.core.prefs.IntPref;
import app.core.prefs.PersistedBoolean;

public class PreferencesManager {

    private static PreferencesManager instance = new PreferencesManager();

    /**
     * These key strings name the stored values, so changing one loses what was saved under the old
     * key.
     */
    protected enum PrefKey {
        RATE_US_HINT_USED("AppSharedPreferences_RateUsHintUsed"),
        ALL_LEVELS_COMPLETION_MSG_SHOWN("AppSharedPreferences_ComplationMsgShown"),
        CURRENT_THEME("AppSharedPreferences_CurrentTheme");

        private String key;

        PrefKey(String key) {
            this.key = key;
        }
    }

    protected PersistedBoolean rateUsHintUsed = new PersistedBoolean(PrefKey.RATE_US_HINT_USED.key, false);
    protected PersistedBoolean completionMsgShown = new PersistedBoolean(PrefKey.ALL_LEVELS_COMPLETION_MSG_SHOWN.key, false);
    /**
     * Defaults to theme 0 when nothing has been stored yet.
     */
    protected IntPref currentTheme = new IntPref(PrefKey.CURRENT_THEME.key, 0);

    private boolean unlocked;

    private PreferencesManager() {}

    public static PreferencesManager getInstance() {
        return instance;
    }

    public int getCurrentTheme() {
        return currentTheme.get();
    }

    public boolean isCompletionMsgShown() {
        return completionMsgShown.get();
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public boolean isRateUsHintUsed() {
        return rateUsHintUsed.get();
    }

    public void setCompletionMsgShown(boolean completionMsgShown) {
        this.completionMsgShown.set(completionMsgShown);
        this.completionMsgShown.save();
    }

    public void setCurrentTheme(int currentTheme) {
        this.currentTheme.set(currentTheme);
        this.currentTheme.save();
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public void setRateUsHintUsed(boolean rateUsHintUsed) {
        this.rateUsHintUsed.set(rateUsHintUsed);
        this.rateUsHintUsed.save();
    }

    /**
     * Flips between 0 and 1. Any other stored value, such as 2, becomes 0.
     */
    public void toggleTheme() {
        if (getCurrentTheme() == 0) {
            setCurrentTheme(1);
        } else {
            setCurrentTheme(0);
        }
    }
}
