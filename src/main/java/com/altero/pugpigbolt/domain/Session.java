/*
 * Holds a session id that is a millisecond timestamp and starts a new one when the app returns to
 * the foreground after more than 30 minutes away. The constructor hooks application-wide lifecycle
 * callbacks: going to background records the time, and coming to foreground broadcasts, may reset
 * the session, refreshes timelines and schedules a properties update. Callers keep an earlier
 * getSessionId value and pass it to isExpired to learn whether a reset happened since.
 */
package com.altero.pugpigbolt.domain;

import android.app.Application;
import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppActivityLifeCycleCallbacks;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.android.AppComponentCallbacks;
import com.altero.pugpigbolt.util.IRunnableWith;

import java.util.Date;

public class Session {

    private final LocalBroadcastManager localBroadcastManager;
    private long sessionId;
    /**
     * 30 × 60 × 1000 = 1,800,000 ms.
     */
    private static final long SESSION_TIMEOUT = 30 * 60 * 1000; // 30 mins in milliseconds
    /**
     * Set at construction, so the first session id is the construction time and counts as the last
     * background time until a real one is recorded.
     */
    private long epochAppWentToBackground = new Date().getTime();

    public Session(final Context context, final LocalBroadcastManager localBroadcastManager) {

        this.localBroadcastManager = localBroadcastManager;
        sessionId = epochAppWentToBackground;

        Application application = (Application) context.getApplicationContext();
        application.registerComponentCallbacks(new AppComponentCallbacks());
        application.registerActivityLifecycleCallbacks(new AppActivityLifeCycleCallbacks(new IRunnableWith<Boolean>() {
            @Override
            public void run(Boolean foreground) {

                if (foreground) {

                    // Sent before the timeout check, so listeners see the old session id.
                    AppBroadcastReceiver.sendBroadcast(
                            localBroadcastManager,
                            AppBroadcastReceiver.Action.ApplicationForegrounded,
                            null);

                    // Strictly greater: returning 1,800,000 ms after backgrounding keeps the
                    // session, 1,800,001 ms starts a new one.
                    if ( (new Date().getTime()) - epochAppWentToBackground > SESSION_TIMEOUT ) {
                        reset();
                    }

                    // Downloader may not be set up yet
                    if (App.getDownloader() != null) {
                        App.asyncRefreshTimelines();
                        App.asyncRefreshTimelineList();
                    }

                    UpgradeCheck.schedulePropertiesUpdate();
                } else {
                    epochAppWentToBackground = (new Date()).getTime();
                }
            }
        }));
    }

    public void reset() {
        // The new id is the current time; the SessionExpired broadcast tells listeners the session
        // changed.
        sessionId = (new Date()).getTime();
        AppBroadcastReceiver.sendBroadcast(localBroadcastManager, AppBroadcastReceiver.Action.SessionExpired, null);
    }

    public long getSessionId() { return sessionId; }

    public boolean isExpired(final long previousSessionId) {
        // Any difference counts as expired; the age of the session plays no part.
        return sessionId != previousSessionId;
    }
}
