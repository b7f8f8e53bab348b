/*
 * Routes app-internal broadcasts, named by the Action enum and optionally carrying a Bundle,
 * through LocalBroadcastManager. register builds one receiver whose IntentFilter holds the
 * prefixed name of each action key, and whose map sends each received action to its callback.
 * sendBroadcast builds an intent with the same prefixed name and puts the bundle under a single
 * extra key, so sender and receiver must agree on both. Call unregister on the returned receiver
 * to detach it, using the context stored at registration.
 */
package com.altero.pugpigbolt.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.util.IRunnableWith;

import java.util.HashMap;
import java.util.Map;

//
// Broadcast receiver for recognised action types
//
public class AppBroadcastReceiver extends BroadcastReceiver {
    // supported broadcast actions
    public enum Action {
        /**
         * The constant names are the action strings. Renaming one changes the intent action and
         * also what Action.valueOf in onReceive accepts.
         */
        SecurityChecked,
        AppIsReady,
        FeedsUpdated,
        TimelineUpdated,
        SavedTimelineUpdated,
        NetworkConnectivityChanged,
        NewStoriesAvailable,
        SessionExpired,
        AuthorisationUpdated,
        ApplicationForegrounded
    }

    // Local statics
    private static final String ACTION_PREFIX = "com.altero.pugpigbolt.broadcast.";    // prefix
    /**
     * Extra key under which sendBroadcast stores the bundle and onReceive reads it back.
     */
    private static final String DATA_MSG = "message";                                       // packed data

    // member data
    private Map<Action, IRunnableWith<Bundle>> actions = new HashMap<>();
    private Context context = null;

    //
    // Get started
    //
    public static AppBroadcastReceiver register(Context context,
                                                Action action,
                                                IRunnableWith<Bundle> completion) {
        // The single-action form wraps its one pair in a map and uses the map overload.
        Map<Action, IRunnableWith<Bundle>> actions = new HashMap<>();
        actions.put(action, completion);
        return register(context, actions);
    }

    public static AppBroadcastReceiver register(Context context,
                                                Map<Action, IRunnableWith<Bundle>> actions) {
        AppBroadcastReceiver receiver = new AppBroadcastReceiver();

        // init
        receiver.context = context;
        // The caller's map is kept as is, so entries added to it later change the routing but not
        // the filter.
        receiver.actions = actions;

        // add supported actions
        IntentFilter filter = null;
        // The first key creates the filter and later keys are added to it. An empty map leaves it
        // null, which triggers the exception below.
        for (Action action : actions.keySet()) {
            if (filter == null) {
                filter = new IntentFilter(ACTION_PREFIX + action.toString());
            } else {
                filter.addAction(ACTION_PREFIX + action.toString());
            }
        }

        if (filter == null) {
            throw new RuntimeException("Must provide at least one action");
        }

        // register
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.registerReceiver(receiver, filter);

        return receiver;
    }

    //
    // End it
    //
    public void unregister() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.unregisterReceiver(this);
    }

    //
    // Send Broadcast
    //
    static public void sendBroadcast(LocalBroadcastManager manager, Action action, Bundle bundle) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PREFIX + action.toString());
        // put message
        if (bundle != null) {
            // Without a bundle no extra is set, so the receiver's callback gets null.
            intent.putExtra(DATA_MSG, bundle);
        }
        // Send the broadcast
        manager.sendBroadcast(intent);
        App.getLog().d("Sent broadcast: %s", action.toString());
    }

    //
    // Receive a Broadcast
    //
    @Override
    public void onReceive(Context context, Intent intent) {
        // Check incoming data
        if (intent != null && intent.getAction() != null) {
            // Get the enum action
            String actionString = intent.getAction().replace(ACTION_PREFIX, "");
            // Stripping the prefix turns "com.altero.pugpigbolt.broadcast.FeedsUpdated" into
            // "FeedsUpdated", which maps to Action.FeedsUpdated. The filter only admits registered
            // actions.
            Action action = Action.valueOf(actionString);
            // Invoke matching block
            IRunnableWith<Bundle> completion = actions.get(action);
            // The filter's actions come from the map's keys, so this is null only when a key was
            // mapped to null.
            if (completion != null) {
                completion.run(intent.getBundleExtra(DATA_MSG));
            }
        }
    }
}
