// Stand-in for Google Play Billing (com.android.billingclient:billing): the served versions no
// longer have the Purchase.getSku() that the app calls, and the Play Store's billing service is
// not rebuilt. A product as the store lists it.
package com.android.billingclient.api;

public final class SkuDetails {

    private final String sku;
    private final String price;

    public SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
