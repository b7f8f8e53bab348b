/*
 * Adapts the Authorisation interface to the shared AmazonManager. Product text, prices, product
 * loading and subscribe requests are all forwarded to it. Purchase checks always ask about the
 * single parent SKU given at construction, never about an individual SKU. Store availability
 * depends only on whether the manager reports an active user.
 */
package com.altero.pugpig.net.auth;

import android.app.Activity;

import java.util.HashSet;
import java.util.List;

/**
 * Amazon implementation of the auth framework.
 *
 * Amazon subscription allows one subscriptionSetID, split across multiple SKUS with common @parentSubscriptionSku
 */


public class AmazonSubscriptionAuthorisation implements Authorisation {

    AmazonManager manager;
    private String parentSubscriptionSku;

    public AmazonSubscriptionAuthorisation(String parentSubscriptionSku) {
        // The instance returned by registerInstance is kept for the object's lifetime, and every
        // later call is delegated to it.
        manager = AmazonManager.registerInstance();
        this.parentSubscriptionSku = parentSubscriptionSku;
    }

    /**
     * Get the title for the given product.
     *
     * @param productIdentifier The product to query.
     * @return The title or null if the product hasn't been loaded or can't be found.
     */
    public String title(String productIdentifier) {
        return manager.title(productIdentifier);
    }

    /**
     * Get the description for the given product.
     *
     * @param productIdentifier The product to query.
     * @return The description or null if the product hasn't been loaded or can't be found.
     */
    public String description(String productIdentifier) {
        return manager.description(productIdentifier);
    }

    /**
     * Get the localised price for the given product.
     *
     * @param productIdentifier The product to query.
     * @return The price or null if the product hasn't been loaded or can't be found.
     */
    public String price(String productIdentifier) {
        return manager.price(productIdentifier);
    }

    /**
     * Update the products to match the given identifiers.
     *
     * @param subscriptionsSkus A list of identifiers for product to load
     */
    public void updateProducts(List<String> subscriptionsSkus) {
        // Duplicates are removed before the manager sees the list, so ["a", "b", "a"] becomes
        // {"a", "b"}; a null list throws NullPointerException from the HashSet constructor.
        HashSet<String> uniqueSkus = new HashSet<String>(subscriptionsSkus);
        manager.updateProducts(uniqueSkus);
    }

    /**
     * Boolean indicating if a user has a valid subscription
     */
    @Override
    public boolean hasPurchasedSubscription() {
        // The parent SKU stands for the whole subscription, so no child SKU is checked here.
        return manager.hasPurchased(parentSubscriptionSku);
    }

    /**
     * Boolean indicating if a user has a valid subscription; the identifier is ignored
     */
    @Override
    public boolean hasPurchasedProductIdentifier(String productIdentifier) {
        return hasPurchasedSubscription();
    }

    /**
     * Initiate a subscription payment with the given product identifier.
     */

    public void subscribe(Activity parent, String subscriptionSku) {
        // The manager receives both the chosen SKU and the parent SKU; the Activity argument is
        // not passed on.
        manager.subscribe(subscriptionSku, parentSubscriptionSku);
    }

    /**
     * Boolean indicating if the store is active.
     */
    public boolean isStoreAvailable() {
        // A null user id from the manager is the only signal that the store cannot be used.
        String activeUser = manager.activeUserId();
        return activeUser != null;
    }
}
