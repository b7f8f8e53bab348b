/*
 * Both methods write the given action into a caller-built intent and start its service through
 * App.getContext(), so the service learns what to do from the action on the intent it receives.
 */
package com.altero.pugpigbolt.util;

import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.altero.pugpigbolt.App;

/**
 * Sends an action to a service through its intent, from the application context.
 */
public class ServiceUtils
{
    /**
     * Sets the action and starts the service as a foreground service (startForegroundService on
     * API 26 and up, startService below). The service must then call startForeground itself.
     */
    public static void startForeground(Intent intent, String action)
    {
        intent.setAction(action);
        ContextCompat.startForegroundService(App.getContext(), intent);
    }

    /**
     * Sets the action and delivers it with startService. A null intent (the service was never
     * started) does nothing.
     */
    public static void start(Intent intent, String action)
    {
        if (intent == null)
        {
            return;
        }
        intent.setAction(action);
        // A service that is already running receives the intent again in onStartCommand, and a
        // stopped one is started by this call.
        App.getContext().startService(intent);
    }
}
