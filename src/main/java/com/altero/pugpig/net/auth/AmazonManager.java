/*
 * Keeps the Amazon store's picture of the current user, the product details and the owned SKUs in
 * memory, so the getters can answer at once. registerInstance creates the single listener,
 * registers it with PurchasingService and asks for the user and the purchases. Every request is
 * asynchronous, and its answer lands in one of the on...Response callbacks, which are the only
 * code that changes userId, products and purchasedSkus. Until the matching response has arrived,
 * title, description and price return null and hasPurchased returns false. A purchase starts in
 * subscribe and ends in onPurchaseResponse, which on success or ALREADY_PURCHASED sends an
 * AuthorisationUpdated broadcast.
 */
package com.altero.pugpig.net.auth;

import android.os.Bundle;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.altero.pugpig.util.Log;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.util.IRunnableWith;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The one listener on the Amazon in-app purchasing service: keeps the store user, the product
 * data and the SKUs of live receipts (a subscription receipt carries its parent SKU).
 * Answers arrive on the main thread; changes to the purchases are broadcast as
 * AuthorisationUpdated, as the Google Play store does.
 */
public class AmazonManager implements PurchasingListener {

    private static AmazonManager instance;

    /**
     * Replaced by every user data response, and null until the first one arrives.
     */
    private String userId = null;
    /**
     * Keyed by SKU and filled only by product data responses; the shown code adds or replaces
     * entries but never removes one.
     */
    private final Map<String, Product> products = new HashMap<>();
    private final Set<String> purchasedSkus = new HashSet<>();
    /**
     * Set by subscribe and cleared after every purchase response; only the ALREADY_PURCHASED path
     * reads it, because that path takes no SKU from a receipt.
     */
    private String pendingParentSku = null;

    /**
     * The shared instance; the first call registers it with the store and asks for the user
     * and purchases, and again whenever the app returns to the foreground.
     */
    public static synchronized AmazonManager registerInstance() {
        if (instance == null) {
            instance = new AmazonManager();
            // The listener is registered before any request is made, so the first responses have a
            // listener to go to.
            PurchasingService.registerListener(App.getContext(), instance);
            // Each return to the foreground asks the store again, which picks up purchases or
            // cancellations made while the app was away.
            AppBroadcastReceiver.register(App.getContext(), AppBroadcastReceiver.Action.ApplicationForegrounded, new IRunnableWith<Bundle>() {
                @Override
                public void run(Bundle payload) {
                    instance.updateStoreStatus();
                }
            });
            instance.updateStoreStatus();
        }
        return instance;
    }

    private void updateStoreStatus() {
        PurchasingService.getUserData();
        // Passing true asks for the full receipt history rather than only the changes since the
        // last call, so every receipt is applied again.
        PurchasingService.getPurchaseUpdates(true);
    }

    public String title(String sku) {
        Product product = products.get(sku);
        // Null until onProductDataResponse has stored this SKU, so updateProducts has to run and
        // be answered first.
        return product != null ? product.getTitle() : null;
    }

    public String description(String sku) {
        Product product = products.get(sku);
        return product != null ? product.getDescription() : null;
    }

    public String price(String sku) {
        Product product = products.get(sku);
        return product != null ? product.getPrice() : null;
    }

    public void updateProducts(Set<String> skus) {
        // The results reach title, description and price only after onProductDataResponse has run.
        PurchasingService.getProductData(skus);
    }

    public boolean hasPurchased(String parentSku) {
        return purchasedSkus.contains(parentSku);
    }

    public void subscribe(String sku, String parentSku) {
        // A second subscribe made before the first answer arrives overwrites the remembered parent
        // SKU.
        pendingParentSku = parentSku;
        PurchasingService.purchase(sku);
    }

    /**
     * The store user, or null when there is none or the store can't be reached.
     */
    public String activeUserId() {
        return userId;
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        if (response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL) {
            userId = response.getUserData().getUserId();
        } else {
            // The user is cleared on failure, so activeUserId does not keep a user from an earlier
            // response.
            Log.log("Amazon - no store user (%s)", response.getRequestStatus());
            userId = null;
        }
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        if (response.getRequestStatus() == ProductDataResponse.RequestStatus.SUCCESSFUL) {
            products.putAll(response.getProductData());
        } else {
            Log.log("Amazon - failed to load products (%s)", response.getRequestStatus());
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        if (response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            Log.log("Amazon - failed to update purchases (%s)", response.getRequestStatus());
            return;
        }
        for (Receipt receipt : response.getReceipts()) {
            // Receipts are applied in order, so when one SKU appears more than once, its last
            // receipt decides whether it stays.
            if (receipt.isCanceled())
                purchasedSkus.remove(receipt.getSku());
            else
                purchasedSkus.add(receipt.getSku());
        }
        // Later pages are asked for with reset false. AuthorisationUpdated is sent once, after the
        // last page, so listeners see the complete set.
        if (response.hasMore()) {
            PurchasingService.getPurchaseUpdates(false);
        } else {
            broadcastAuthorisationUpdated(ChangeType.access, null);
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                Receipt receipt = response.getReceipt();
                // The SKU is recorded before the broadcast, so any code reacting to the broadcast
                // already finds it purchased.
                purchasedSkus.add(receipt.getSku());
                PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                broadcastAuthorisationUpdated(ChangeType.subscribe, receipt.getSku());
                break;
            case ALREADY_PURCHASED:
                // The parent SKU remembered by subscribe is marked owned, and an access change is
                // broadcast instead of a subscribe.
                purchasedSkus.add(pendingParentSku);
                broadcastAuthorisationUpdated(ChangeType.access, null);
                break;
            default:
                Log.log("Amazon - purchase failed (%s)", response.getRequestStatus());
                break;
        }
        // Cleared on every outcome, failures included.
        pendingParentSku = null;
    }

    private static void broadcastAuthorisationUpdated(ChangeType changeType, String identifier) {
        Bundle params = new Bundle();
        // The bundle always carries "provider" and "type"; "identifier" is added only when a SKU
        // is passed, which happens only for a completed purchase.
        params.putString("provider", "amazon");
        params.putSerializable("type", changeType);
        if (identifier != null)
            params.putString("identifier", identifier);

        AppBroadcastReceiver.sendBroadcast(App.getBroadcastManager(), AppBroadcastReceiver.Action.AuthorisationUpdated, params);
    }
}
