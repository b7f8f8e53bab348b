/*
 * Implementations answer the ownership and product queries from what they already hold. subscribe
 * returns nothing, so the outcome of a purchase is not reported through this interface.
 */
package com.altero.pugpig.net.auth;

import android.app.Activity;

/**
 * A store that sells subscriptions, as Auth uses it: what the user has bought, the products for
 * sale and a purchase.
 */
public interface Authorisation {

    /**
     * Boolean indicating whether the current user has a valid subscription
     */
    boolean hasPurchasedSubscription();

    /**
     * Boolean indicating whether the current user may read the given product
     */
    boolean hasPurchasedProductIdentifier(String productIdentifier);

    /**
     * Boolean indicating if the store can be used.
     */
    boolean isStoreAvailable();

    /**
     * Initiate a subscription payment with the given product identifier.
     */
    void subscribe(Activity parent, String productIdentifier);

    /**
     * The title, description or localised price of a product; null if it hasn't been loaded.
     */
    String title(String productIdentifier);

    /**
     * Same rule as title: null until the product has been loaded.
     */
    String description(String productIdentifier);

    /**
     * The localised price text, with the same null rule as title.
     */
    String price(String productIdentifier);
}
