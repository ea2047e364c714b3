package com.melsaro.app3arabilib.service.store;

import java.util.Collections;
import java.util.Map;

/**
 * A product of the store: its id (sku), the price the store gives, and from its settings whether
 * it is consumable (bought again and again, e.g. hints) and the items one purchase gives.
 */
public class StoreProduct {

    private final String sku;
    private final String price;
    private final boolean consumable;
    private final Map<String, Object> items;

    @SuppressWarnings("unchecked")
    StoreProduct(String sku, String price, Map<String, Object> settings) {
        this.sku = sku;
        this.price = price;
        // Only a Boolean true counts. A missing key, the string "true" or null settings make the
        // product non-consumable.
        this.consumable = settings != null && Boolean.TRUE.equals(settings.get("isConsumable"));
        // A missing or non-map "items" gives an empty map, so every count reads 0.
        this.items = settings != null && settings.get("items") instanceof Map
                ? (Map<String, Object>) settings.get("items") : Collections.<String, Object>emptyMap();
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public boolean isConsumable() {
        return consumable;
    }

    /**
     * How many of an item (e.g. "Hints") one purchase gives; 0 when it gives none
     */
    public int getItemCount(String item) {
        Object count = items.get(item);
        // Any Number is cut to an int: 2.9 gives 2. A string such as "5" gives 0.
        return count instanceof Number ? ((Number) count).intValue() : 0;
    }
}
