package com.melsaro.app3arabilib.core;

/**
 * Keeps the player's statistics; they are read from the preferences when it starts.
 */
public abstract class BaseStatsManager extends CoreManager {

    public void loadStats() {
    }

    @Override
    public void initialize() {
        // Super runs first, so the ad listeners are registered before the stats are loaded.
        super.initialize();
        loadStats();
    }

    @Override
    public String getName() {
        return "A3StatsManager";
    }

    @Override
    public String getTag() {
        return "A3StatsManager";
    }
}
