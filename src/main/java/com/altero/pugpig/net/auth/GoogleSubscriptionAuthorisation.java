/*
 * Wraps the Play billing client to load subscription product details, track which configured
 * subscription SKUs are currently owned, and start purchase flows. The constructor registers a
 * foreground callback and opens the billing connection; both paths call updateStoreStatus, which
 * queries products, current purchases and purchase history. Results land in shared maps and sets
 * that the getters read, so they return null, 0 or false until the queries have run. Purchase
 * changes arrive through onPurchasesUpdated and are reported to the app as local
 * AuthorisationUpdated broadcasts.
 */
package com.altero.pugpig.net.auth;

import android.app.Activity;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.altero.pugpig.util.Log;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.util.IRunnableWith;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Google Play implementation of the auth framework.
 * Provides simple methods to manage Play Store purchases.
 * Executes calls to the billing framework.
 */

public class GoogleSubscriptionAuthorisation implements Authorisation, PurchasesUpdatedListener {

    /**
     * Set only by a successful billing setup and cleared on any disconnect; every store operation
     * is gated on it.
     */
    private boolean storeAvailable = false;
    /**
     * Prevents overlapping refreshes when foreground events and the startup connection trigger
     * updateStoreStatus close together.
     */
    private boolean updatingStoreStatus = false;

    /**
     * Filled asynchronously by queryProducts with details for configured SKUs only; entries are
     * overwritten on refresh but never removed.
     */
    public Map<String, SkuDetails> availableSubscriptions = new HashMap<String, SkuDetails>();
    /**
     * Rebuilt from scratch on each purchase update, so it holds only the configured, verified SKUs
     * from the latest purchase list.
     */
    private Set<String> activeSubscriptions = new HashSet<>();
    /**
     * Only ever grows, and records every SKU from the purchase history, not just the configured
     * ones.
     */
    private Set<String> previouslyOwnedSkus = new HashSet<>();

    /**
     * hasPurchasedSubscription and updateSubscriptions iterate or query this list, so it must be
     * non-null if those paths run.
     */
    public List<String> subscriptionSkus;
    private BillingClient billingClient;

    public GoogleSubscriptionAuthorisation(List<String> subscriptionSkus) {
        super();

        this.subscriptionSkus = subscriptionSkus;

        // With a null or empty SKU list no receiver is registered and billingClient stays null, so
        // any method that touches the client would throw.
        if (subscriptionSkus != null && subscriptionSkus.size() > 0) {
            // Refresh the store status whenever the app returns to the foreground
            HashMap<AppBroadcastReceiver.Action, IRunnableWith<Bundle>> broadcastCallbacks = new HashMap<>();
            broadcastCallbacks.put(AppBroadcastReceiver.Action.ApplicationForegrounded, new IRunnableWith<Bundle>() {
                @Override
                public void run(Bundle payload) {
                    updateStoreStatus();
                }
            });
            AppBroadcastReceiver.register(App.getContext(), broadcastCallbacks);

            // This object is the purchases listener, so purchase results from launchBillingFlow
            // arrive in onPurchasesUpdated.
            billingClient = BillingClient.newBuilder(App.getContext())
                    .setListener(this)
                    .build();

            // Once billing client is enabled then request products and check current purchases
            // When successful this calls the updateStoreStatus() runnable below
            startBillingClient(new Runnable() {
                @Override
                public void run() {
                    updateStoreStatus();
                }
            });
        }
    }

    /**
     * Boolean indicating if we have a link to the store.
     */
    public boolean isStoreAvailable() {
        // Requires a live connection, subscription support on the device, and at least one loaded
        // product; before queryProducts returns this is false even when connected.
        return storeAvailable && canSupportSubscriptions() && availableSubscriptions.size() > 0;
    }

    /**
     * Boolean indicating whether the current user has a valid subscription
     *
     * Google Play doesn't provide identifying information with a sku. As such, once subscribed the user will continue to be treated as subscribed even if anonymous.
     */
    @Override
    public boolean hasPurchasedSubscription() {
        // Returns true as soon as any configured SKU is in the active set, so owning any one of
        // several tiers grants access.
        for (String subscriptionSku : this.subscriptionSkus) {
            if (this.activeSubscriptions.contains(subscriptionSku))
                return true;
        }
        return false;
    }

    /**
     * Boolean indicating whether the current user has a valid subscription; the identifier is ignored
     */
    @Override
    public boolean hasPurchasedProductIdentifier(String productIdentifier) {
        return hasPurchasedSubscription();
    }

    /**
     * Initiate a subscription payment with the given product identifier.
     */
    public void subscribe(final Activity parent, final String subscriptionSku) {
        // Returns silently with no log or callback when the store is not ready.
        if (!this.isStoreAvailable())
            return;

        // The flow runs at once if connected; otherwise it runs after a fresh connection succeeds.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSku(subscriptionSku)
                        .setType(BillingClient.SkuType.SUBS)
                        .build();
                // This can return an error but the receipt status updates etc all go via purchasesUpdatedListener
                int response = billingClient.launchBillingFlow(parent, flowParams);

                // Only the launch result is checked here; the purchase outcome is delivered
                // separately to onPurchasesUpdated.
                if(response != BillingClient.BillingResponse.OK) {
                    Log.log("Google Play - failed to subscibe to %s : (%d)", subscriptionSku, response);
                }
            }
        });
    }

    /**
     * Boolean indicating whether the current user has previously had a valid subscription
     */
    public boolean isPreviouslyOwned(String skuIdentifier) {
        // Stays false for every SKU until the asynchronous history query has answered.
        return this.previouslyOwnedSkus.contains(skuIdentifier);
    }

    /**
     * Get the title for the given product.
     *
     * @param productIdentifier The product to query.
     * @return The title or null if the product hasn't been loaded or can't be found.
     */
    public String title(String productIdentifier) {
        // The getters below all read availableSubscriptions, so each returns null (or 0) until
        // queryProducts has stored that SKU.
        SkuDetails skuDetatils = availableSubscriptions.get(productIdentifier);
        return skuDetatils != null ? skuDetatils.getTitle() : null;
    }

    /**
     * Get the description for the given product.
     *
     * @param productIdentifier The product to query.
     * @return The description or null if the product hasn't been loaded or can't be found.
     */
    public String description(String productIdentifier) {
        SkuDetails skuDetatils = availableSubscriptions.get(productIdentifier);
        return skuDetatils != null ? skuDetatils.getDescription() : null;
    }

    /**
     * Get the localised price for the given product.
     *
     * @param productIdentifier The product to query.
     * @return The price or null if the product hasn't been loaded or can't be found.
     */
    public String price(String productIdentifier) {
        SkuDetails skuDetatils = availableSubscriptions.get(productIdentifier);
        return skuDetatils != null ? skuDetatils.getPrice() : null;
    }

    /**
     * Get the price in micros for the given product.
     *
     * @param productIdentifier The product to query.
     * @return The price in micros or 0 if the product hasn't been loaded or can't be found.
     */
    public double priceValue(String productIdentifier) {
        SkuDetails skuDetatils = availableSubscriptions.get(productIdentifier);
        // Micros are millionths of a currency unit, so a price of 4.99 comes back as 4990000.0.
        return skuDetatils != null ? skuDetatils.getPriceAmountMicros() : 0;
    }

    /**
     * Get the priceCurrencyCode for the given product.
     *
     * @param productIdentifier The product to query.
     * @return The CurrencyCode or null if the product hasn't been loaded or can't be found.
     */
    public String priceCurrency(String productIdentifier) {
        SkuDetails skuDetatils = availableSubscriptions.get(productIdentifier);
        return skuDetatils != null ? skuDetatils.getPriceCurrencyCode() : null;
    }

    /**
     * Refresh the stored product data, purchases and purchase history.
     * Skipped while a refresh is already running or the store isn't ready.
     *
     * Called on startup and when the app is foregrounded again.
     */
    private void updateStoreStatus() {

        // The flag is cleared once the three queries have been issued; only queryPurchases has
        // finished by then, because the product and history queries answer through later
        // callbacks.
        if (updatingStoreStatus)
            return;

        // Does nothing while disconnected, so executeServiceRequest below always takes its
        // direct-run branch.
        if (storeAvailable && canSupportSubscriptions()) {
            updatingStoreStatus = true;
            executeServiceRequest(new Runnable() {
                @Override
                public void run() {
                    queryProducts();
                    queryPurchases();
                    queryPurchaseHistory();
                    updatingStoreStatus = false;
                }
            });
        }
    }

    /**
     * Handle purchase updated events from the billing client.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Purchases from a flow are passed with notify set to true, so each verified SKU also
        // produces a subscribe broadcast.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            // Broadcast the subscribe event for new session assignment
            boolean notifySessionAssignment = true;
            updateSubscriptions(notifySessionAssignment, purchases);
        } else if (responseCode == BillingClient.BillingResponse.SERVICE_DISCONNECTED) {
            Log.log("Google Play - Store unavailable for purchase updates");
            // Both flags are reset so that a pending refresh flag cannot block the next update
            // after reconnection.
            storeAvailable = false;
            updatingStoreStatus = false;
        } else {
            Log.log("Google Play - failed to update purchases (%d)", responseCode);
        }
    }

    private void updateSubscriptions(boolean notifySessionAssignment, List<Purchase> purchases) {

        // Clearing first means a SKU missing from this list loses access.
        activeSubscriptions.clear();
        StringBuilder validatedSubscriptionsSkus = new StringBuilder();

        for(Purchase purchase : purchases) {
            // With configured SKUs A and B and purchases A, C and B, C is ignored, both A and B
            // become active, and the log shows "A:B".
            if(subscriptionSkus.contains(purchase.getSku())) {
                if (verifyPurchase(purchase)) {
                    activeSubscriptions.add(purchase.getSku());
                    if (validatedSubscriptionsSkus.length() != 0)
                        validatedSubscriptionsSkus.append(':');
                    validatedSubscriptionsSkus.append(purchase.getSku());
                    if(notifySessionAssignment) {
                        broadcastAuthorisationUpdated(ChangeType.subscribe, purchase.getSku());
                    }
                }
            }
        }
        Log.log("Google Play - validated skus %s", validatedSubscriptionsSkus.toString());
        // Sent once per call even when no purchase qualified, so listeners re-read access after
        // every update.
        broadcastAuthorisationUpdated(ChangeType.access, null);
    }

    /**
     * Sync method to get the current subscription purchases.
     */
    private void queryPurchases() {

        // A synchronous call whose result replaces the active set through updateSubscriptions.
        Purchase.PurchasesResult purchaseResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);

        if(purchaseResult.getResponseCode() == BillingClient.BillingResponse.OK) {
            List<Purchase> purchases  = purchaseResult.getPurchasesList();
            // Purchases restored this way refresh access without emitting subscribe broadcasts.
            boolean notifySessionAssignment = false;
            updateSubscriptions(notifySessionAssignment, purchases);
        } else if (purchaseResult.getResponseCode() == BillingClient.BillingResponse.SERVICE_DISCONNECTED) {
            Log.log("Google Play - Store unavailable for queryPurchases");
            storeAvailable = false;
            updatingStoreStatus = false;
        } else {
            Log.log("Google Play - failed to query purchases (%d)", purchaseResult.getResponseCode());
        }
    }

    /**
     * Async method to record every subscription sku found in the purchase history.
     */
    private void queryPurchaseHistory() {
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList) {
                // An OK response with a null or empty list leaves the history set unchanged and
                // logs nothing.
                if(responseCode == BillingClient.BillingResponse.OK) {
                    if(purchasesList != null && !purchasesList.isEmpty()) {
                        for(Purchase purchase : purchasesList) {
                            previouslyOwnedSkus.add(purchase.getSku());
                        }
                        Log.log("Google Play - updated purchase history: %s", previouslyOwnedSkus.toString());
                    }
                }
                else {
                    Log.log("Google Play - failed to update purchase history (%d)", responseCode);
                }
            }
        });
    }

    /**
     * Async query of the SKU details; caches the returned product data for the local getter methods
     */
    private void queryProducts() {
        final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Only the configured SKUs are requested, and the response is filtered against the same
        // list before caching.
        params.setSkusList(this.subscriptionSkus)
                .setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        if(responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                            for(SkuDetails skuDetails : skuDetailsList) {
                                String skuId = skuDetails.getSku();
                                if(GoogleSubscriptionAuthorisation.this.subscriptionSkus.contains(skuId)) {
                                    Log.log("Google Play - Updated details for " + skuId);
                                    availableSubscriptions.put(skuId, skuDetails);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Connect the billing client and perform the given operation once connected.
     */
    private void startBillingClient(final Runnable runnable) {

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // A setup failure other than a disconnect leaves storeAvailable unchanged and
                // drops the runnable without running it.
                if(responseCode == BillingClient.BillingResponse.OK) {
                    Log.log("Google Play - Store ready");
                    storeAvailable = true;
                    runnable.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing both flags here mirrors the SERVICE_DISCONNECTED handling in
                // onPurchasesUpdated and queryPurchases.
                Log.log("Google Play - Store unavailable");
                storeAvailable = false;
                updatingStoreStatus = false;
            }
        });
    }

    /**
     * Ensure the billing service is available and execute a runnable.
     */
    private void executeServiceRequest(Runnable runnable) {

        // When not connected, the runnable runs only if the new connection succeeds.
        if(this.storeAvailable) {
            runnable.run();
        } else {
            startBillingClient(runnable);
        }
    }

    // Check for subscription compatibility
    private boolean canSupportSubscriptions() {
        // Queries the client on each call rather than caching the answer.
        return billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS) == BillingClient.BillingResponse.OK;
    }

    /**
     * Listeners receive the provider tag, the change type, and for subscribe events the SKU;
     * access events carry no identifier.
     */
    protected static void broadcastAuthorisationUpdated(ChangeType changeType, String identifier) {
        Bundle params = new Bundle();
        params.putString("provider", "googleplay");
        params.putSerializable("type", changeType);
        if (identifier != null)
            params.putString("identifier", identifier);

        AppBroadcastReceiver.sendBroadcast(LocalBroadcastManager.getInstance(App.getContext()), AppBroadcastReceiver.Action.AuthorisationUpdated, params);
    }

    // Purchases are accepted without signature verification
    private boolean verifyPurchase(Purchase purchase) {
        return true;
    }
}
