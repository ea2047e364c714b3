package com.melsaro.app3arabilib.core;

import app.event.AdEvents;

/**
 * Holds the app's one event bus.
 */
public class AppEvents {

    /**
     * Static and created with the class, so every caller shares this one bus.
     */
    public static final AdEvents bus = new AdEvents();
}
