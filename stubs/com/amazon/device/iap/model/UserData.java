package com.amazon.device.iap.model;

/** Stand-in for the Amazon in-app purchasing user (see PurchasingService): the store user's id. */
public class UserData {

    private final String userId;

    public UserData(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
