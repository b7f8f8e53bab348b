/*
 * Exposes authentication data to page JavaScript through @JavascriptInterface methods that return
 * JSON strings, and logs text sent from the page. getScriptToCall gives the script that asks the
 * page to refresh a value; the names it passes match the getter methods here.
 */
package com.altero.pugpigbolt.ui.webview;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.util.JSONUtils;

import java.util.Map;

import org.json.JSONObject;

public class PugpigBridgeService {

    public enum GetterMethod {
        USER_INFO,
        AUTHORISATION_STATUS
    }

    /**
     * Every enum constant has a case, so a non-null method always yields a script.
     */
    public static String getScriptToCall(GetterMethod method) {
        String script = null;

        switch (method) {
            case USER_INFO:
                script = "pugpigUpdate('userInfo')";
                break;
            case AUTHORISATION_STATUS:
                script = "pugpigUpdate('authorisationStatus')";
                break;
        }

        return script;
    }

    @JavascriptInterface
    public String userInfo() {
        Map<String, String> userInfo = App.getAuth().userInfo();
        // Returns an empty string rather than JSON when no user info is available.
        return (userInfo != null) ? new JSONObject(userInfo).toString() : "";
    }

    @JavascriptInterface
    public String authorisationStatus() {
        JSONObject response = new JSONObject();
        // The result has the form {"state":"active"|"inactive","message":...}, with a "userInfo"
        // object added only when user info is not null.
        JSONUtils.put(response, "state", App.getAuth().hasAccess() ? "active" : "inactive");
        JSONUtils.put(response, "message", App.getAuth().subscriptionMessage());

        Map<String, String> userInfo = App.getAuth().userInfo();
        if (userInfo != null) {
            JSONUtils.put(response, "userInfo", new JSONObject(userInfo));
        }

        return response.toString();
    }

    @JavascriptInterface
    public void playAudio(String audioJson) { }

    @JavascriptInterface
    public void openImageGallery(String urlsJson) { }

    @JavascriptInterface
    public void logInfo(String output) {
        // Null or empty strings are not logged.
        if (!TextUtils.isEmpty(output)) {
            App.getLog().i(output);
        }
    }

    @JavascriptInterface
    public void trackAnalyticsEvent(String eventJson) { }
}
