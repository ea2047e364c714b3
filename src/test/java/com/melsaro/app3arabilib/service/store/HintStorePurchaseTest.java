package com.melsaro.app3arabilib.service.store;

import static org.junit.Assert.assertEquals;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.service.store.billing.BillingClient;
import com.melsaro.v2.core.HintStore;

import app.game.levels.LifeManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HintStorePurchaseTest {

    @After
    public void answerUnpaid() {
        BillingClient.answerPaid(false);
    }

    @Test
    public void aPaidAnswerGrantsTheProductsHintsOnceAndAFailedOneNone() {
        AppCore.setApplication(RuntimeEnvironment.getApplication());
        LifeManager.getInstance().initialize();
        StoreManager store = HintStore.sharedInstance();
        store.configure(StoreManagerTest.settings());
        store.initialize();
        int before = LifeManager.getInstance().getHints();

        store.purchase(store.getProduct(StoreManagerTest.HINTS_15));
        assertEquals(before, LifeManager.getInstance().getHints());

        BillingClient.answerPaid(true);
        store.purchase(store.getProduct(StoreManagerTest.HINTS_15));
        assertEquals(before + 15, LifeManager.getInstance().getHints());
    }
}
