package com.amazon.device.iap.model;

/** Stand-in for the Amazon in-app purchasing fulfilment result (see PurchasingService). */
public enum FulfillmentResult { FULFILLED, UNAVAILABLE }
