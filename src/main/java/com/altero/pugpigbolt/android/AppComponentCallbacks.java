/*
 * Implements ComponentCallbacks2 so that the system's memory callbacks reach the app log: trim
 * requests are logged at debug level with their numeric level, low memory at warning level, and
 * configuration changes are ignored.
 */
package com.altero.pugpigbolt.android;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.altero.pugpigbolt.App;

/**
 * Logs the system's memory warnings to the app log. The app frees nothing in response.
 */
public class AppComponentCallbacks implements ComponentCallbacks2 {

    @Override
    public void onTrimMemory(int level) {
        App.getLog().d("Trim memory, level %d", level);
    }

    @Override
    public void onLowMemory() {
        App.getLog().w("Low memory");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }
}
