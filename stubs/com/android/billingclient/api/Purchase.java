// Stand-in for Google Play Billing (com.android.billingclient:billing, see SkuDetails): a bought
// product and the token the store issued for it.
package com.android.billingclient.api;

public final class Purchase {

    private final String sku;
    private final String purchaseToken;

    public Purchase(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
