package com.android.billingclient.api;

import java.util.List;

/** Stand-in for a Play billing purchase (see BillingClient): the product bought. */
public class Purchase {

    private final String sku;

    /**
     * Takes only the SKU, whereas Play's Purchase is built from the purchase JSON and its
     * signature.
     */
    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchases;

        PurchasesResult(int responseCode, List<Purchase> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
