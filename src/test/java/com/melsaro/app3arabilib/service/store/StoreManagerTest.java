package com.melsaro.app3arabilib.service.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.core.AppEvents;
import com.melsaro.app3arabilib.service.store.StoreManager.StoreEvent;
import com.melsaro.app3arabilib.service.store.billing.BillingClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.event.AdEvents;
import app.event.EventData;
import app.util.CollectionUtils2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StoreManagerTest {

    static final String HINTS_15 = "com.melsaro.finddiffv1.product1";
    static final String REMOVE_ADS = "com.melsaro.finddiffv1.removeads";

    final List<StoreEvent> events = new ArrayList<>();
    final List<EventData> payloads = new ArrayList<>();
    private final AdEvents.AdEventListener listener = (sender, key, data) -> {
        events.add((StoreEvent) key);
        payloads.add(data);
        return false;
    };

    /** The store section as the apps configure it: a consumable of 15 hints and remove-ads. */
    static Map<String, Object> settings() {
        List<String> ids = Arrays.asList(REMOVE_ADS, HINTS_15);
        return CollectionUtils2.mapOf(
                "ProductIds", ids,
                "Products", CollectionUtils2.mapOf(
                        REMOVE_ADS, CollectionUtils2.mapOf("isConsumable", false, "items", CollectionUtils2.mapOf("Hints", 0)),
                        HINTS_15, CollectionUtils2.mapOf("isConsumable", true, "items", CollectionUtils2.mapOf("Hints", 15))),
                "removedAdsId", ProductIdUtils.findRemoveAdsId(ids),
                "unlimitedPass", ProductIdUtils.findUnlimitedPassId(ids));
    }

    @Before
    public void listen() {
        AppCore.setApplication(RuntimeEnvironment.getApplication());
        BillingClient.answerPaid(false);
        for (StoreEvent event : StoreEvent.values())
            AppEvents.bus.addListener(event, listener);
    }

    @After
    public void stopListening() {
        for (StoreEvent event : StoreEvent.values())
            AppEvents.bus.removeListener(event, listener);
        BillingClient.answerPaid(false);
    }

    @Test
    public void anUnpaidPurchaseOrRestoreReportsItsFailureAndGrantsNothing() {
        final List<StoreProduct> granted = new ArrayList<>();
        StoreManager store = new StoreManager() {
            @Override
            protected void onPurchaseCompleted(StoreProduct product) {
                granted.add(product);
            }
        };
        store.configure(settings());
        store.initialize();

        assertEquals(Arrays.asList(StoreEvent.PRODUCTS_LOADED), events);
        assertTrue(store.isReady());
        assertEquals(REMOVE_ADS, store.getRemoveAdsSku());
        assertEquals(15, store.getProduct(HINTS_15).getItemCount("Hints"));
        assertTrue(store.getProduct(HINTS_15).isConsumable());

        store.purchase(store.getProduct(HINTS_15));
        store.purchase(store.getProduct(REMOVE_ADS));
        store.restorePurchases();

        assertEquals(Arrays.asList(StoreEvent.PRODUCTS_LOADED, StoreEvent.PRODUCT_PURCHASE_FAILED,
                StoreEvent.PRODUCT_PURCHASE_FAILED, StoreEvent.PURCHASE_RESTORE_FAILED), events);
        StoreManager.PurchaseEvent failure = (StoreManager.PurchaseEvent) payloads.get(1);
        assertEquals(HINTS_15, failure.getProduct().getSku());
        assertEquals(BillingClient.NOT_AVAILABLE, failure.getError().getMessage());
        assertEquals(BillingClient.NOT_AVAILABLE, ((StoreManager.RestoreEvent) payloads.get(3)).getError().getMessage());
        assertTrue(granted.isEmpty());
        assertFalse(store.isAdFree());
    }

    @Test
    public void aPaidRemoveAdsPurchaseMakesThePlayerAdFreeAndComesBackOnRestore() {
        StoreManager store = new StoreManager() {
        };
        store.configure(settings());
        store.initialize();
        BillingClient.answerPaid(true);

        store.purchase(store.getProduct(REMOVE_ADS));
        store.restorePurchases();

        assertEquals(Arrays.asList(StoreEvent.PRODUCTS_LOADED, StoreEvent.ADS_REMOVED, StoreEvent.PRODUCT_PURCHASED,
                StoreEvent.ADS_REMOVED, StoreEvent.PURCHASES_RESTORED), events);
        assertTrue(store.isAdFree());
        assertFalse(store.isVip());
    }
}
