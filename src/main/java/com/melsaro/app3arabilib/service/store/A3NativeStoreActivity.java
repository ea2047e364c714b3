package com.melsaro.app3arabilib.service.store;

import android.os.Bundle;
import android.widget.Toast;

import com.melsaro.app3arabilib.core.AppEvents;
import com.melsaro.app3arabilib.service.store.StoreManager.StoreEvent;
import com.melsaro.app3arabilib.views.activties.A3Activity;

import app.event.AdEvents;

/**
 * The base of the shop screens: it buys and restores through the app's store and hands the
 * store's answers to its hooks while it is alive. By default a failed answer is shown as a toast
 * with the store's message.
 */
public abstract class A3NativeStoreActivity extends A3Activity {

    /**
     * The listener is added for exactly these keys. It treats any key that is not a products or
     * restore key as a purchase, so a new key here needs its own branch.
     */
    private static final StoreEvent[] EVENTS = {
            StoreEvent.PRODUCTS_LOADED, StoreEvent.PRODUCTS_LOAD_FAILED,
            StoreEvent.PRODUCT_PURCHASED, StoreEvent.PRODUCT_PURCHASE_CANCELED, StoreEvent.PRODUCT_PURCHASE_FAILED,
            StoreEvent.PURCHASES_RESTORED, StoreEvent.PURCHASE_RESTORE_FAILED};

    private final AdEvents.AdEventListener storeListener = (sender, key, data) -> {
        // Both products keys carry a ProductsEvent; a null error means the products loaded.
        if (key == StoreEvent.PRODUCTS_LOADED || key == StoreEvent.PRODUCTS_LOAD_FAILED) {
            onProductsLoaded(((StoreManager.ProductsEvent) data).getError());
        } else if (key == StoreEvent.PURCHASES_RESTORED || key == StoreEvent.PURCHASE_RESTORE_FAILED) {
            onRestoreFinished(((StoreManager.RestoreEvent) data).getError());
        } else {
            // Reached for PURCHASED, CANCELED and FAILED, which all carry a PurchaseEvent. Its
            // product is null when the store did not list that sku.
            StoreManager.PurchaseEvent purchase = (StoreManager.PurchaseEvent) data;
            onPurchaseFinished(purchase.getProduct(), purchase.getError());
        }
        return false;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is removed again in onDestroy, so the hooks run only while this screen
        // exists.
        for (StoreEvent event : EVENTS)
            AppEvents.bus.addListener(event, storeListener);
    }

    /**
     * Products the store already has are handed over once the screen has its views
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Products loaded before this screen opened raise no new PRODUCTS_LOADED, so the hook is
        // called here with no error.
        if (StoreManager.getStore() != null && StoreManager.getStore().isReady())
            onProductsLoaded(null);
    }

    @Override
    protected void onDestroy() {
        for (StoreEvent event : EVENTS)
            AppEvents.bus.removeListener(event, storeListener);
        super.onDestroy();
    }

    /**
     * Buy a product
     */
    protected void purchase(StoreProduct product) {
        // The hook runs before the store is asked. Without billing, the store raises the failure
        // at once, and that failure still reaches onPurchaseFinished after onPurchaseStarted.
        onPurchaseStarted(product);
        StoreManager.getStore().purchase(product);
    }

    protected void restorePurchases() {
        StoreManager.getStore().restorePurchases();
    }

    /**
     * Called when the player starts buying a product
     */
    protected void onPurchaseStarted(StoreProduct product) {
    }

    /**
     * Called when the store has its products, or could not load them (error not null)
     */
    protected void onProductsLoaded(Exception error) {
        showError(error);
    }

    /**
     * Called when a purchase is answered: bought (error null), canceled (error null) or failed
     */
    protected void onPurchaseFinished(StoreProduct product, Exception error) {
        showError(error);
    }

    /**
     * Called when a restore is answered: restored (error null) or failed
     */
    protected void onRestoreFinished(Exception error) {
        showError(error);
    }

    private void showError(Exception error) {
        // A null error, meaning bought, canceled or loaded, shows nothing.
        if (error != null)
            showToast(error.getMessage(), Toast.LENGTH_LONG);
    }
}
