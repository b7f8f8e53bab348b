package com.amazon.device.iap.model;

import java.util.Map;

/** Stand-in for the Amazon in-app purchasing answer to getProductData (see PurchasingService). */
public class ProductDataResponse {

    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestStatus requestStatus;
    /**
     * Unlike Amazon's response, this one keeps no set of unavailable SKUs.
     */
    private final Map<String, Product> productData;

    public ProductDataResponse(RequestStatus requestStatus, Map<String, Product> productData) {
        this.requestStatus = requestStatus;
        this.productData = productData;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public Map<String, Product> getProductData() {
        return productData;
    }
}
