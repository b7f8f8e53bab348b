package com.altero.pugpigbolt.net.analytics;

import android.net.Uri;
import android.os.Bundle;

/**
 * An analytics module that knows its push service's payload. The module named by push_provider in
 * config.json becomes AnalyticsDispatcher.pushDispatcher, which LauncherActivity asks for the link
 * of the notification that opened the app.
 */
public interface Push {

    /**
     * Returns the deep link carried by a push notification's extras, or null when the extras are
     * null or carry none.
     */
    Uri getDeeplinkfromBundle(Bundle extras);
}
