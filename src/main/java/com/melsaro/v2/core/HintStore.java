/*
 * Subclasses StoreManager as an eager singleton that GameAppContext registers as a provider. The
 * purchase hook hands hint counts to LifeManager.
 */
package com.melsaro.v2.core;

import com.melsaro.app3arabilib.service.store.StoreManager;
import com.melsaro.app3arabilib.service.store.StoreProduct;
import app.game.levels.LifeManager;

/**
 * Store manager that converts purchased products into hints. Restores do nothing.
 */
public class HintStore extends StoreManager {

    private static HintStore instance = new HintStore();

    private HintStore() {

    }

    public static HintStore sharedInstance() {
        return instance;
    }

    @Override
    public boolean isReady() {
        return super.isReady();
    }

    @Override
    protected void onPurchaseCompleted(StoreProduct item) {

        // A null purchase is ignored rather than failing.
        if (item == null) {
            return;
        }

        // Only a positive "Hints" count reaches LifeManager, so products with 0 hints grant
        // nothing here.
        int hints = item.getItemCount("Hints");
        if (hints > 0) {
            LifeManager.getInstance().addHints(hints);
        }

    }

    @Override
    protected void onPurchaseRestored(StoreProduct item) {

    }

}
