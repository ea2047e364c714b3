package com.melsaro.app3arabilib.service.promotion;

/**
 * What the promotion view did: showed an app, or opened its store page.
 */
public enum AppPromoEvent {
    /**
     * The view reports these two events; a listener sees only these values.
     */
    SHOWN,
    CLICKED
}
