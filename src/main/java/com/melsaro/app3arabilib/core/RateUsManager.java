package com.melsaro.app3arabilib.core;

import app.core.prefs.IntPref;
import app.core.prefs.PersistedBoolean;

/**
 * When to ask the player to rate the app: after a number of launches (the "Usage" setting) since
 * it last asked, never again once the player rated or said so.
 */
public class RateUsManager extends CoreManager {

    /**
     * One instance, registered as a provider by BaseAppConfig.
     */
    private static final RateUsManager instance = new RateUsManager();

    public static RateUsManager getInstance() {
        return instance;
    }

    private int usage() {
        // The "Usage" setting must be present as an Integer; unboxing a missing value throws
        // NullPointerException.
        return (Integer) settings.get("Usage");
    }

    @Override
    public String getName() {
        return "A3RateUsManager";
    }

    @Override
    public String getTag() {
        return "A3RateUsManager";
    }

    public void recordLaunch() {
        IntPref launches = new IntPref("A3RateUsManager_Launches", 0);
        launches.set(launches.get() + 1);
        launches.save();
    }

    public boolean shouldShowRateDialog() {
        // The opt-out flag is checked first. E.g. with Usage 5, the dialog is due once five
        // launches are counted since the last showing.
        return !new PersistedBoolean("A3RateUsManager_DoNotShowAgain", false).get()
                && new IntPref("A3RateUsManager_Launches", 0).get() >= usage();
    }

    public void onRateDialogShown() {
        IntPref launches = new IntPref("A3RateUsManager_Launches", 0);
        // Resetting the count restarts the wait for the next Usage launches.
        launches.set(0);
        launches.save();
    }

    public void setDoNotShowAgain(boolean doNotShowAgain) {
        PersistedBoolean pref = new PersistedBoolean("A3RateUsManager_DoNotShowAgain", false);
        pref.set(doNotShowAgain);
        pref.save();
    }

    /** A low rating needs nothing kept: the rating dialog logs it. */
    public void onBadRating() {
    }
}
