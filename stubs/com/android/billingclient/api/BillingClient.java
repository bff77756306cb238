// Stand-in for Google Play Billing (com.android.billingclient:billing, see SkuDetails) and the
// store behind it. The store lists products with their prices and issues a token for each
// purchase; the payment never goes through, so a purchase flow ends as not bought
// (USER_CANCELED), unless a test's own call has set the store to pay.
package com.android.billingclient.api;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BillingClient {

    public static final int OK = 0;
    public static final int USER_CANCELED = 1;

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    private static final Map<String, String> listed = new LinkedHashMap<>();
    /** Issued tokens not yet consumed, with their product. */
    private static final Map<String, String> owned = new HashMap<>();
    private static boolean pays;

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    public BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** The developer's product list: what the store sells, at what price. */
    public static synchronized void list(String sku, String price) {
        listed.put(sku, price);
    }

    /** For tests only: whether payments go through. */
    public static synchronized void setPays(boolean paying) {
        pays = paying;
    }

    /** Whether the token was issued for this product and is not yet consumed. */
    public static synchronized boolean owns(String purchaseToken, String sku) {
        return sku.equals(owned.get(purchaseToken));
    }

    public void startConnection(Runnable onReady) {
        ready = true;
        onReady.run();
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public List<SkuDetails> querySkuDetails(List<String> skus) {
        List<SkuDetails> details = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : skus) {
                if (listed.containsKey(sku)) {
                    details.add(new SkuDetails(sku, listed.get(sku)));
                }
            }
        }
        return details;
    }

    public void launchBillingFlow(Activity activity, SkuDetails skuDetails) {
        Purchase purchase = null;
        synchronized (BillingClient.class) {
            if (listed.containsKey(skuDetails.getSku()) && pays) {
                purchase = new Purchase(skuDetails.getSku(), UUID.randomUUID().toString());
                owned.put(purchase.getPurchaseToken(), purchase.getSku());
            }
        }
        List<Purchase> purchases = new ArrayList<>();
        if (purchase != null) {
            purchases.add(purchase);
        }
        listener.onPurchasesUpdated(purchase != null ? OK : USER_CANCELED, purchases);
    }

    /** Uses up a bought product, so that it can be bought again. */
    public static synchronized boolean consume(String purchaseToken) {
        return owned.remove(purchaseToken) != null;
    }
}
