/*
 * Reports device conditions from the context given at construction: network type and connectivity,
 * data saver, orientation, screen height and display density. The constructor registers a system
 * receiver for connectivity changes. On each change it logs the current state and re-sends the
 * change locally as NetworkConnectivityChanged through AppBroadcastReceiver, so other code listens
 * through AppBroadcastReceiver.register rather than to the system broadcast. The network queries
 * read the active network afresh on each call, while density is read once and cached.
 */
package com.altero.pugpigbolt.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.altero.pugpigbolt.App;

public class Device {
    public enum ConnectivityState {Unknown, None, Wifi, Cellular}

    public enum OrientationState {Unknown, Portrait, Landscape}

    final private Context context;

    /**
     * 0 means density has not been read yet.
     */
    private float density = 0.0f;

    public Device(Context context) {
        this.context = context;

        // Register for network connectivity changes
        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        // The receiver is not kept in a field, so this object has no reference for unregistering
        // it.
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // handle broadcast
                App.getLog().i("connected? %s; state=%s", isConnected(), getConnectivityState());
                // Raise kaldor broadcast event
                AppBroadcastReceiver.sendBroadcast(
                        localBroadcastManager,
                        AppBroadcastReceiver.Action.NetworkConnectivityChanged,
                        null);
            }
        };
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered with the system on the given context, while the relayed event goes through
        // the app-local LocalBroadcastManager.
        context.registerReceiver(broadcastReceiver, intentFilter);
    }

    public ConnectivityState getConnectivityState() {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nwInfo = null;
        if (cm != null) {
            nwInfo = cm.getActiveNetworkInfo();
        }
        // No active network gives None. Unknown is for an active network that is neither Wi-Fi nor
        // mobile.
        if (nwInfo == null) {
            return ConnectivityState.None;
        } else if (nwInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return ConnectivityState.Wifi;
        } else if (nwInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return ConnectivityState.Cellular;
        } else {
            return ConnectivityState.Unknown;
        }
    }

    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nwInfo = null;
        if (cm != null) {
            nwInfo = cm.getActiveNetworkInfo();
        }
        // All three checks must hold: a network can be available without being connected yet.
        return (nwInfo != null && nwInfo.isAvailable() && nwInfo.isConnected());
    }

    public boolean isDataSaverActive() {
        boolean result = false;
        // Data saver exists only from API 24 (N). Older devices always report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only the ENABLED status counts. An app exempted from data saver gets a different
            // status and so reads false.
            if (cm != null && cm.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED) {
                result = true;
            }
        }
        return result;
    }

    public OrientationState getOrientationState() {
        OrientationState result;
        final int orientation = context.getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                result = OrientationState.Portrait;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                result = OrientationState.Landscape;
                break;
            // Undefined or other configuration orientations map to Unknown.
            default:
                result = OrientationState.Unknown;
                break;
        }
        return result;
    }

    public int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public float density() {
        // Read on the first call and cached. A later change in display density is not picked up.
        if (density == 0F) {
            density = context.getResources().getDisplayMetrics().density;
        }
        return density;
    }
}
