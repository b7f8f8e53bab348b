// Stand-in for the Amazon Appstore in-app purchasing SDK (not served by any registry); see the class comment.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Amazon Appstore in-app purchasing service, with only the calls the app makes
 * (the SDK is not served). Answers arrive on the main thread, as from the store. It answers
 * unpaid: no store user, no products and no receipts, unless a test's own call sets
 * {@link #userId}, {@link #products} or {@link #receipts}. A purchase buys nothing.
 */
public final class PurchasingService {

    public static String userId = null;
    public static final Map<String, Product> products = new HashMap<>();
    public static final List<Receipt> receipts = new ArrayList<>();

    private static PurchasingListener listener;

    private PurchasingService() {
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static void getUserData() {
        final UserDataResponse response = userId == null
                ? new UserDataResponse(UserDataResponse.RequestStatus.FAILED, null)
                : new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL, new UserData(userId));
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onUserDataResponse(response);
            }
        });
    }

    public static void getProductData(Set<String> skus) {
        final Map<String, Product> found = new HashMap<>();
        for (String sku : skus) {
            if (products.containsKey(sku))
                found.put(sku, products.get(sku));
        }
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, found));
            }
        });
    }

    /**
     * The reset flag is ignored here, so every call returns all receipts. In the Amazon SDK, false
     * returns only the receipts since the last call.
     */
    public static void getPurchaseUpdates(boolean reset) {
        final List<Receipt> found = new ArrayList<>(receipts);
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, found, false));
            }
        });
    }

    /**
     * This stub always answers FAILED with no receipt. The Amazon SDK shows its purchase screen
     * and can answer SUCCESSFUL with a receipt.
     */
    public static void purchase(String sku) {
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null));
            }
        });
    }

    /**
     * Empty here, whereas the Amazon SDK reports the fulfilment to the Appstore.
     */
    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
    }

    private static void answer(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
