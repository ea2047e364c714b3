package com.melsaro.app3arabilib.service.promotion;

/**
 * Told what the promotion view does.
 */
public interface AppPromoListener {
    /**
     * Gets SHOWN when the view displays an app and CLICKED when it opens that app's store page.
     */
    void onPromoEvent(AppPromoEvent promoEvent);
}
