package com.android.billingclient.api;

import java.util.List;

/** Stand-in for the Play billing client's product details listener (see BillingClient). */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
