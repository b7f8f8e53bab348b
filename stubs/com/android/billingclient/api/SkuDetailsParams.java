/*
 * Unlike the Play billing class, this stub exposes the SKUs and type as public fields rather than
 * getters.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Play billing client's product details query (see BillingClient). */
public class SkuDetailsParams {

    public List<String> skus = new ArrayList<>();
    public String skuType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            params.skus = new ArrayList<>(skus);
            return this;
        }

        public Builder setType(String skuType) {
            params.skuType = skuType;
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
