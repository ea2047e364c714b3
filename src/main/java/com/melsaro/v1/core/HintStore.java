/*
 * Eager singleton store whose completed purchases add the product's "Hints" count to
 * ExtraTimeLevel. Restored purchases and null items add nothing.
 */
package com.melsaro.v1.core;

import app.game.level.ExtraTimeLevel;

import com.melsaro.app3arabilib.service.store.StoreManager;
import com.melsaro.app3arabilib.service.store.StoreProduct;

public class HintStore extends StoreManager {

    private static HintStore instance = new HintStore();

    private HintStore() {
        super();
    }

    public static HintStore getInstance() {
        return instance;
    }

    @Override
    public boolean isReady() {
        return super.isReady();
    }

    @Override
    protected void onPurchaseRestored(StoreProduct item) {

    }

    @Override
    protected void onPurchaseCompleted(StoreProduct item) {
        if (item == null) {
            return;
        }

        // A count of 0 or below, as the 0-hint products set in ApplicationConfig give, leaves the
        // hint total unchanged.
        int hints = item.getItemCount("Hints");
        if (hints > 0) {
            ExtraTimeLevel.getInstance().addHints(hints);
        }
    }
}
