/*
 * Sets up Firebase messaging when an instance is constructed. It initializes the default Firebase
 * app with the application context, asks for the instance ID so the push token is logged once it
 * arrives, and subscribes the device to two message topics. Any exception is caught and logged as
 * a warning, so construction never throws, and a failing step skips every step after it.
 */
package com.altero.pugpigbolt.net.firebase;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.altero.pugpigbolt.App;

public class AppFirebase {

    public AppFirebase() {

        try {
            FirebaseApp.initializeApp(App.getContext());

            if (FirebaseInstanceId.getInstance() != null) {
                // The listener runs asynchronously, after the constructor has returned; it only
                // logs the outcome, and the token is not kept by this class.
                FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            App.getLog().i("FCM token fetch failed " + task.getException());
                        } else if (task.getResult() == null) {
                            App.getLog().i("FCM token fetch failed ???");
                        } else {
                            App.getLog().i("FCM token " + task.getResult().getToken());
                        }
                    }
                });
            }

            if (FirebaseMessaging.getInstance() != null) {
                FirebaseMessaging.getInstance().subscribeToTopic("contentpushes");
                FirebaseMessaging.getInstance().subscribeToTopic("Android");
            } else {
                App.getLog().w("Failed to subscribe to topics");
            }
        } catch (Exception e) {
            App.getLog().w("FCM init error: %s", e.getLocalizedMessage());
        }
    }
}
