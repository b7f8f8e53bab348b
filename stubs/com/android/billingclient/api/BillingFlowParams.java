/*
 * Unlike the Play billing class, this stub exposes the SKU and type as public fields rather than
 * getters.
 */
package com.android.billingclient.api;

/** Stand-in for the Play billing client's purchase request (see BillingClient). */
public class BillingFlowParams {

    public String sku;
    public String skuType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String skuType) {
            params.skuType = skuType;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
