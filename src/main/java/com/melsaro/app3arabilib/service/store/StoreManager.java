package com.melsaro.app3arabilib.service.store;

import com.melsaro.app3arabilib.core.AppEvents;
import com.melsaro.app3arabilib.core.CoreManager;
import com.melsaro.app3arabilib.service.store.billing.BillingClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.core.prefs.PersistedBoolean;
import app.core.prefs.Preferences;
import app.event.AdEvents;
import app.event.EventData;

/**
 * The in-app store. Its settings section "A3NativeStoreManager" gives the product ids
 * (ProductIds), each product's settings (Products: isConsumable, items), the remove-ads product
 * (removedAdsId) and the unlimited pass (unlimitedPass). The billing service prices the products,
 * and buys and restores them; every result is raised as a {@link StoreEvent} on AppEvents.bus.
 * A bought product goes to {@link #onPurchaseCompleted}; a non-consumable is also kept as owned:
 * the remove-ads product or the unlimited pass makes the player ad-free, the pass makes them VIP.
 */
public abstract class StoreManager extends CoreManager {

    /**
     * The app's store. The first instance built sets it, and configure replaces it with the
     * configured one.
     */
    private static StoreManager store;

    private List<String> productIds = Collections.emptyList();
    private Map<String, Object> productSettings = Collections.emptyMap();
    private String removeAdsSku;
    private String unlimitedPassSku;
    private BillingClient billing;
    /**
     * Null until the billing service has listed the products
     */
    private volatile ArrayList<StoreProduct> products;

    private final BillingClient.Listener billingListener = new BillingClient.Listener() {
        @Override
        public void onProductsListed(Map<String, String> prices, String error) {
            if (error != null) {
                // products is left as it was, so isReady does not change on a failed listing.
                dispatch(StoreEvent.PRODUCTS_LOAD_FAILED, new ProductsEvent(new Exception(error)));
                return;
            }

            // The products keep the order of ProductIds; a product the store does not know is left out.
            ArrayList<StoreProduct> listed = new ArrayList<>();
            // Only ids in ProductIds are kept. A price for an id not in ProductIds is ignored.
            for (String sku : productIds) {
                if (prices.containsKey(sku))
                    listed.add(new StoreProduct(sku, prices.get(sku), settingsOf(sku)));
            }
            // The finished list is assigned in one step before PRODUCTS_LOADED, so listeners of
            // that event already see isReady() true.
            products = listed;
            dispatch(StoreEvent.PRODUCTS_LOADED, new ProductsEvent(null));
        }

        @Override
        public void onPurchased(String sku, boolean paid, String error) {
            // Null when the sku was not listed or nothing is loaded yet. The events are still
            // raised with that null product.
            StoreProduct product = getProduct(sku);
            if (!paid) {
                if (error == null)
                    dispatch(StoreEvent.PRODUCT_PURCHASE_CANCELED, new PurchaseEvent(product, null));
                else
                    dispatch(StoreEvent.PRODUCT_PURCHASE_FAILED, new PurchaseEvent(product, new Exception(error)));
                return;
            }

            // The hook runs first and also gets a null product. Ownership is saved next, and it
            // raises ADS_REMOVED or UNLIMITED_PASS_PURCHASED before PRODUCT_PURCHASED.
            onPurchaseCompleted(product);
            if (product != null && !product.isConsumable())
                setOwned(sku);
            dispatch(StoreEvent.PRODUCT_PURCHASED, new PurchaseEvent(product, null));
        }

        @Override
        public void onRestored(List<String> ownedIds, String error) {
            if (error != null) {
                dispatch(StoreEvent.PURCHASE_RESTORE_FAILED, new RestoreEvent(new Exception(error)));
                return;
            }

            // Only non-consumables are restored: a consumable was used up when it was bought.
            for (String sku : ownedIds) {
                StoreProduct product = getProduct(sku);
                // An id not among the loaded products is skipped. A restore answered before the
                // products are listed brings nothing back.
                if (product == null || product.isConsumable())
                    continue;
                // Ownership is saved before the hook, so isAdFree and isVip already reflect it
                // inside onPurchaseRestored.
                setOwned(sku);
                onPurchaseRestored(product);
            }
            dispatch(StoreEvent.PURCHASES_RESTORED, new RestoreEvent(null));
        }
    };

    protected StoreManager() {
        if (store == null)
            store = this;
    }

    /**
     * The app's store: the one its settings configured
     */
    public static StoreManager getStore() {
        return store;
    }

    @Override
    public String getName() {
        return "A3NativeStoreManager";
    }

    @Override
    public String getTag() {
        return "A3NativeStoreManager";
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void configure(Map<String, Object> settings) {
        super.configure(settings);
        store = this;

        // A missing or wrongly typed key keeps the earlier value, which starts empty. The list's
        // elements are not checked to be strings.
        if (this.settings.get("ProductIds") instanceof List)
            productIds = (List<String>) this.settings.get("ProductIds");
        if (this.settings.get("Products") instanceof Map)
            productSettings = (Map<String, Object>) this.settings.get("Products");
        // A missing key gives null, which isOwned treats as never owned. A value that is not a
        // String makes the cast throw ClassCastException.
        removeAdsSku = (String) this.settings.get("removedAdsId");
        unlimitedPassSku = (String) this.settings.get("unlimitedPass");
    }

    /**
     * Connects to the billing service and lists the products
     */
    @Override
    public void initialize() {
        super.initialize();
        // The listing asks for the ids set by configure, so configure must run first. Until this
        // line, purchase and restore answer with a failure.
        billing = new BillingClient(billingListener);
        billing.listProducts(productIds);
    }

    /**
     * Determine if the store has its products, so it can sell them
     */
    public boolean isReady() {
        return products != null;
    }

    /**
     * The products in the order of the settings, or null while they are not loaded
     */
    public List<StoreProduct> getProducts() {
        return products;
    }

    public StoreProduct getProduct(String sku) {
        // A local copy keeps the loop on one list even if a new listing replaces the field
        // meanwhile.
        List<StoreProduct> loaded = products;
        if (loaded != null) {
            for (StoreProduct product : loaded) {
                if (product.getSku().equals(sku))
                    return product;
            }
        }
        return null;
    }

    public String getRemoveAdsSku() {
        return removeAdsSku;
    }

    public String getUnlimitedPassSku() {
        return unlimitedPassSku;
    }

    /**
     * Ads are gone once the remove-ads product or the unlimited pass is owned
     */
    public boolean isAdFree() {
        // A null sku never counts as owned, so an unset pass id leaves only remove-ads to count.
        return isOwned(removeAdsSku) || isOwned(unlimitedPassSku);
    }

    /**
     * A VIP owns the unlimited pass: unlimited hints and no ads
     */
    public boolean isVip() {
        return isOwned(unlimitedPassSku);
    }

    /**
     * Buy a product; the answer comes as PRODUCT_PURCHASED, PRODUCT_PURCHASE_CANCELED or
     * PRODUCT_PURCHASE_FAILED
     */
    public void purchase(StoreProduct product) {
        // A null product raises no event, so no answer comes.
        if (product == null)
            return;

        if (billing == null) {
            // Without billing the failure is raised at once, before purchase returns.
            dispatch(StoreEvent.PRODUCT_PURCHASE_FAILED, new PurchaseEvent(product, new Exception(BillingClient.NOT_AVAILABLE)));
            return;
        }
        billing.purchase(product.getSku());
    }

    /**
     * Restore the owned non-consumables; the answer comes as PURCHASES_RESTORED or
     * PURCHASE_RESTORE_FAILED
     */
    public void restorePurchases() {
        if (billing == null) {
            dispatch(StoreEvent.PURCHASE_RESTORE_FAILED, new RestoreEvent(new Exception(BillingClient.NOT_AVAILABLE)));
            return;
        }
        billing.restore();
    }

    /**
     * Called when a product is paid for, before PRODUCT_PURCHASED is raised
     */
    protected void onPurchaseCompleted(StoreProduct product) {
    }

    /**
     * Called for each owned non-consumable that a restore brings back
     */
    protected void onPurchaseRestored(StoreProduct product) {
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> settingsOf(String sku) {
        Object product = productSettings.get(sku);
        // With no settings map for the sku, the product is non-consumable and gives no items.
        return product instanceof Map ? (Map<String, Object>) product : null;
    }

    private boolean isOwned(String sku) {
        // Example key: "A3NativeStoreManager_Owned_com.x.removeads". An unset key reads as false.
        return sku != null && Preferences.getInstance().getBoolean(ownedKey(sku), false);
    }

    /**
     * Keeps a non-consumable as owned and tells whether it removed the ads or is the pass
     */
    private void setOwned(String sku) {
        // The flag is saved before the events are raised. This class only ever sets it to true.
        PersistedBoolean owned = new PersistedBoolean(ownedKey(sku), true);
        owned.set(true);
        owned.save();

        // If both settings name the same sku, both events are raised.
        if (sku.equals(removeAdsSku))
            dispatch(StoreEvent.ADS_REMOVED, null);
        if (sku.equals(unlimitedPassSku))
            dispatch(StoreEvent.UNLIMITED_PASS_PURCHASED, null);
    }

    private String ownedKey(String sku) {
        return getName() + "_Owned_" + sku;
    }

    private void dispatch(StoreEvent event, EventData data) {
        AppEvents.bus.dispatch(this, event, data);
    }

    /**
     * The store's events on AppEvents.bus
     */
    public enum StoreEvent implements AdEvents.EventKey {
        PRODUCTS_LOADED,
        PRODUCTS_LOAD_FAILED,
        PRODUCT_PURCHASED,
        PRODUCT_PURCHASE_CANCELED,
        PRODUCT_PURCHASE_FAILED,
        PURCHASES_RESTORED,
        PURCHASE_RESTORE_FAILED,
        PURCHASES_REMOTELY_RESTORED,
        PURCHASE_REMOTELY_RESTORE_FAILED,
        ADS_REMOVED,
        UNLIMITED_PASS_PURCHASED
    }

    /**
     * Data of PRODUCTS_LOADED and PRODUCTS_LOAD_FAILED
     */
    public static class ProductsEvent extends EventData {
        private final Exception error;

        ProductsEvent(Exception error) {
            this.error = error;
        }

        public Exception getError() {
            return error;
        }
    }

    /**
     * Data of the purchase events: the product and, unless it was bought or canceled, the error
     */
    public static class PurchaseEvent extends EventData {
        private final StoreProduct product;
        private final Exception error;

        PurchaseEvent(StoreProduct product, Exception error) {
            this.product = product;
            this.error = error;
        }

        public StoreProduct getProduct() {
            return product;
        }

        public Exception getError() {
            return error;
        }
    }

    /**
     * Data of PURCHASES_RESTORED and PURCHASE_RESTORE_FAILED
     */
    public static class RestoreEvent extends EventData {
        private final Exception error;

        RestoreEvent(Exception error) {
            this.error = error;
        }

        public Exception getError() {
            return error;
        }
    }
}
