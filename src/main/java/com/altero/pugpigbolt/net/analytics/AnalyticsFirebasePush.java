/*
 * Supplies the deep link for a push notification opened from Firebase Cloud Messaging, taken from
 * the launch intent's extras.
 */
package com.altero.pugpigbolt.net.analytics;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Push provider for Firebase Cloud Messaging (AppFirebase subscribes to the topics). Tapping a
 * notification opens LauncherActivity with the message's data pairs as its intent extras; the
 * deep link is the string under the data key "url". Reads no settings.
 */
public class AnalyticsFirebasePush extends Analytics implements Push {

    private static final String URL_KEY = "url";

    @Override
    public Uri getDeeplinkfromBundle(Bundle extras) {
        if (extras == null) {
            // A launch that did not come from a notification may have no extras at all.
            return null;
        }
        String url = extras.getString(URL_KEY);
        // isEmpty covers both a missing key (null) and an empty string, so either gives no link.
        // Any other string is parsed as a Uri without validation.
        return TextUtils.isEmpty(url) ? null : Uri.parse(url);
    }
}
