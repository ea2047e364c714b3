package com.melsaro.app3arabilib.service.store.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Google Play Billing connection behind StoreManager: no billing service can be
 * reached here. It lists every product asked for, each at the placeholder price PRICE, and
 * answers every purchase and every restore unpaid: both fail with NOT_AVAILABLE. Only a test's own
 * call to answerPaid(true) makes purchases answer paid; restores then list the non-consumables
 * bought that way. Answers come at once, on the calling thread.
 */
public class BillingClient {

    public static final String PRICE = "$0.99";
    public static final String NOT_AVAILABLE = "The store is not available on this device";

    /** The billing service's answers; an error is null when the call succeeded. */
    public interface Listener {
        void onProductsListed(Map<String, String> prices, String error);

        /** Not paid with no error means the player canceled. */
        void onPurchased(String productId, boolean paid, String error);

        void onRestored(List<String> ownedIds, String error);
    }

    private static boolean answerPaid;
    private static final List<String> bought = new ArrayList<>();

    private final Listener listener;

    public BillingClient(Listener listener) {
        this.listener = listener;
    }

    /** For tests only: true makes the following purchases answer paid; false forgets them. */
    public static void answerPaid(boolean paid) {
        answerPaid = paid;
        if (!paid)
            bought.clear();
    }

    public void listProducts(List<String> productIds) {
        Map<String, String> prices = new LinkedHashMap<>();
        for (String productId : productIds)
            prices.put(productId, PRICE);
        listener.onProductsListed(prices, null);
    }

    public void purchase(String productId) {
        if (!answerPaid) {
            listener.onPurchased(productId, false, NOT_AVAILABLE);
            return;
        }
        bought.add(productId);
        listener.onPurchased(productId, true, null);
    }

    public void restore() {
        if (!answerPaid) {
            listener.onRestored(null, NOT_AVAILABLE);
            return;
        }
        listener.onRestored(new ArrayList<>(bought), null);
    }
}
