package com.melsaro.app3arabilib.service.store;

import java.util.List;

/**
 * Finds the special products among the store's product ids by their last part:
 * "….removeads" and "….unlimitedpass".
 */
public class ProductIdUtils {

    public static String findRemoveAdsId(List<String> productIds) {
        return findByName(productIds, "removeads");
    }

    public static String findUnlimitedPassId(List<String> productIds) {
        return findByName(productIds, "unlimitedpass");
    }

    private static String findByName(List<String> productIds, String name) {
        for (String productId : productIds) {
            // The dot is required: "a.removeads" matches, "aremoveads" does not. The first match
            // in list order wins; no match gives null.
            if (productId.endsWith("." + name))
                return productId;
        }
        return null;
    }
}
