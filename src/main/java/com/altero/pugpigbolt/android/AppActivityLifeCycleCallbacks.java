/*
 * Tracks whether any of the app's activities is resumed and reports foreground and background
 * changes to a callback, debounced by two seconds. Each resume raises a counter and each pause
 * lowers it, and every change is posted to a handler as "count > 0". Posting first cancels the
 * pending message, so only a state that holds for 2s is delivered. ForegroundHandler compares that
 * state with the last one it reported and calls the callback only when they differ. The static
 * resumedActivity is set on resume and cleared on pause.
 */
package com.altero.pugpigbolt.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.util.IRunnableWith;

public class AppActivityLifeCycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Created with Handler's no-argument constructor, so messages run on the looper of the thread
     * that builds this object.
     */
    private final Handler handler;
    private int foregroundActivityCount = 0;
    /**
     * The activity in the foreground, or null while none is resumed. Dialogs such as the version
     * nag need an activity's window.
     */
    public static Activity resumedActivity;

    public AppActivityLifeCycleCallbacks(IRunnableWith<Boolean> onAppForegroundChange) {
        super();
        handler = new ForegroundHandler(onAppForegroundChange);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Switching from A to B pauses A (1→0, posts false) and then resumes B (0→1, posts true)
        // within 2s, so the false message is dropped and no change is reported.
        postMessage(++foregroundActivityCount);
        resumedActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // The identity check matters when another activity has already resumed: its reference must
        // not be cleared by the older activity's pause.
        if (resumedActivity == activity)
            resumedActivity = null;
        postMessage(--foregroundActivityCount);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    // helpers
    private void postMessage(int state) {
        // new Message() has a what of 0, so this removes every pending state message.
        handler.removeMessages(0);
        Message msg = new Message();
        msg.getData().putBoolean(ForegroundHandler.KEY, state > 0);
        // report the foreground state only after it has been stable for 2s
        handler.sendMessageDelayed(msg, 2000);
    }

    private static class ForegroundHandler extends Handler {
        static final String KEY = "fg";

        /**
         * Starts as true, so a first delivered state of true triggers no callback.
         */
        boolean isForeground = true;

        final IRunnableWith<Boolean> onAppForegroundChange;

        ForegroundHandler(IRunnableWith<Boolean> onAppForegroundChange) {
            this.onAppForegroundChange = onAppForegroundChange;
        }

        @Override
        public void handleMessage(Message msg) {
            if (onAppForegroundChange != null) {
                boolean newState = msg.getData().getBoolean(KEY);
                if (isForeground != newState) {
                    isForeground = !isForeground;
                    App.getLog().i("Foreground? %s", isForeground);
                    onAppForegroundChange.run(isForeground);
                }
            }
        }
    }
}
