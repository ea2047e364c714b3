package com.melsaro.app3arabilib.games.v2.game;

/**
 * Wraps a level for a view of it.
 */
public class BaseLevelWrapper {

    /**
     * Set once at construction and never replaced.
     */
    protected final A3GameLevelEntity level;

    public BaseLevelWrapper(A3GameLevelEntity level) {
        this.level = level;
    }
}
