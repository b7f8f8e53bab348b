/*
 * Unlike the Amazon class, this stub carries no request id.
 */
package com.amazon.device.iap.model;

/** Stand-in for the Amazon in-app purchasing answer to getUserData (see PurchasingService). */
public class UserDataResponse {

    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestStatus requestStatus;
    private final UserData userData;

    public UserDataResponse(RequestStatus requestStatus, UserData userData) {
        this.requestStatus = requestStatus;
        this.userData = userData;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public UserData getUserData() {
        return userData;
    }
}
