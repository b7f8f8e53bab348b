package com.amazon.device.iap.model;

/**
 * Stand-in for an Amazon in-app purchasing receipt (see PurchasingService). For a subscription
 * the SKU is the parent SKU.
 */
public class Receipt {

    private final String receiptId;
    private final String sku;
    private final boolean canceled;

    public Receipt(String receiptId, String sku, boolean canceled) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.canceled = canceled;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
