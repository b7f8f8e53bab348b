/*
 * Holds the app-wide singleton that starts up and then exposes the app's shared components:
 * configuration bundle, log, authentication, downloader, local web server, analytics and the list
 * of timelines. Startup runs in three stages: init does the synchronous part on the caller's
 * thread, a SecurityChecked broadcast then starts a background thread that serves local content
 * and fetches the timeline list, and a main-thread post finally marks the app ready and broadcasts
 * AppIsReady. The timeline list flows from a download through applyFeedList and resetFeeds, which
 * pick the visible timeline groups in tab order, into initTimelines, which builds one Timeline per
 * active feed and hooks each one to the downloader for later changes. Most accessors are static
 * and read fields of INSTANCE, so they return null until the stage that sets them has run. Deep
 * links and the audio player service are handled by static helpers that build and start intents.
 */
package com.altero.pugpigbolt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.android.Device;
import com.altero.pugpigbolt.android.SandboxReset;
import com.altero.pugpigbolt.android.Share;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.domain.SavedTimeline;
import com.altero.pugpigbolt.domain.Session;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.domain.Timeline;
import com.altero.pugpigbolt.domain.URLRewriter;
import com.altero.pugpigbolt.io.Log;
import com.altero.pugpigbolt.io.TextStore;
import com.altero.pugpigbolt.net.Auth;
import com.altero.pugpigbolt.net.Downloader;
import com.altero.pugpigbolt.net.analytics.Analytics;
import com.altero.pugpigbolt.net.analytics.AnalyticsDispatcher;
import com.altero.pugpigbolt.net.analytics.AnalyticsLog;
import com.altero.pugpigbolt.net.analytics.Push;
import com.altero.pugpigbolt.net.firebase.AppFirebase;
import com.altero.pugpigbolt.net.noxy.WebServer;
import com.altero.pugpigbolt.net.security.Security;
import com.altero.pugpigbolt.services.AudioPlayerService;
import com.altero.pugpigbolt.ui.ContentActivity;
import com.altero.pugpigbolt.ui.LauncherActivity;
import com.altero.pugpigbolt.ui.LoginActivity;
import com.altero.pugpigbolt.ui.OnboardingActivity;
import com.altero.pugpigbolt.ui.SubscribeActivity;
import com.altero.pugpigbolt.ui.TabContainerActivity;
import com.altero.pugpigbolt.ui.fragment.SettingsFragment;
import com.altero.pugpigbolt.ui.fragment.TimelineGroupFragment;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.util.ClassUtils;
import com.altero.pugpigbolt.util.FileUtils;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.JSONUtils;
import com.altero.pugpigbolt.util.ServiceUtils;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.util.UriUtils;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton used to initialise and refer to the main components of the application.
 */

public enum App {
    /**
     * The single enum constant makes the instance unique per process; every static accessor below
     * reads its fields.
     */
    INSTANCE;

    /**
     * Set once by init; a non-null value is what stops init from running a second time.
     */
    private Context applicationContext;
    /**
     * Passed in through init and handed to Share when the background stage runs.
     */
    private String authority;
    /**
     * Null until setBoltWebVersion is called, which also reports the value to Crashlytics.
     */
    private String boltWebVersion;
    /**
     * Receiver for SecurityChecked; it unregisters itself when that broadcast first arrives.
     */
    private AppBroadcastReceiver localBroadcastReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver languageChangeReceiver;

    private Log log;
    private SavedTimeline savedTimeline;
    private Downloader downloader;
    private Session session;
    private AnalyticsDispatcher analytics;
    private Device device;
    private URLRewriter urlRewriter;
    private Auth auth;
    private Security security;
    private Share share;
    /**
     * noxyBaseUrl and localBaseURL both hold the local web server's base URL, set in runAsync;
     * sourceBaseUrl is https plus the configured live domain.
     */
    private String noxyBaseUrl;
    private String sourceBaseUrl;
    private String boltTimelineHtmlUrl;
    private String boltPropertiesUrl;
    private String localBaseURL;

    private BoltConfig config;
    private BoltTheme theme;

    /**
     * Final, so callers holding the list from getTimelines see it cleared and refilled in place by
     * initTimelines rather than replaced.
     */
    private final ArrayList<Timeline> timelines = new ArrayList<>();
    /**
     * Feed references from the latest timeline list; reset to an empty list at the start of each
     * loadTimelineList and replaced by applyFeedList.
     */
    private ArrayList<FeedReference> feeds;
    /**
     * Static and shared: rebuilt by resetFeeds in tab order, holding each timeline tab name that
     * has at least one feed visible in the current authorisation state, with no duplicates.
     */
    private static ArrayList<String> authorisedTimelineGroupNames = new ArrayList<>();

    /**
     * Authorisation state last seen, compared on each auth change to decide whether timelines must
     * be rebuilt.
     */
    private boolean lastKnownIsAuthorisedState = false;
    /**
     * Becomes true only on the main thread at the end of startup; timeline and saved-timeline
     * broadcasts are suppressed before then.
     */
    private boolean isReady = false;

    private static final String BOLT_TIMELINE_PATH = "/bolt_timeline.html";
    /**
     * Intent for the audio service, created on the first start and reused afterwards, so extras
     * from earlier starts stay on it until overwritten.
     */
    private static Intent audioService = null;

    /**
     * Carries out early initialisation synchronously - screen does not need to display until this completes
     *
     * @param context application context
     * @param authority authority used for sharing
     */
    public void init(final Context context, final String authority) {
        // Only the first call does anything; later calls with another context or authority are
        // ignored.
        if (applicationContext == null) {
            applicationContext = context;
            localBroadcastManager = LocalBroadcastManager.getInstance(context);
            languageChangeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Rebuilds the active bundle whenever the device locale changes, so it picks the
                    // new locale's container and the app shows its strings.
                    setActiveBundle(BoltBundle.activeBundle.version);
                }
            };
            // Registered on the passed context rather than the local broadcast manager, because
            // locale changes arrive as system broadcasts.
            context.registerReceiver(languageChangeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
            this.authority = authority;
            // Runs before anything else is built, so an incomplete build fails at launch with
            // IllegalStateException.
            checkManifestCanary();
            runImmediately();
        }
    }

    // Confirms the manifest carries the canary meta-data, otherwise the build is incomplete
    private void checkManifestCanary() {
        // Stays false if the package lookup throws, so that case also counts as a missing canary.
        boolean success = false;
        PackageManager packageManager = applicationContext.getPackageManager();
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            // Any value passes as long as it is a String; a missing key yields null, which fails
            // the instanceof test.
            success = appInfo.metaData.get("com.altero.manifestcanary") instanceof String;
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (!success) {
            throw new IllegalStateException("Missing manifest canary - build incomplete");
        }
    }

    private void runImmediately() {
        // Turns off remote inspection for every WebView in the process.
        WebView.setWebContentsDebuggingEnabled(false);

        // Sets up the time zone data used by the backported date and time classes.
        AndroidThreeTen.init(applicationContext);

        Fabric.with(applicationContext, new Crashlytics());
        // Tags crash reports with the native app version under the BoltVersion key.
        Crashlytics.setString("BoltVersion", "2.8.8");

        // init log and device info
        log = new Log(applicationContext, "PugpigBolt", false);

        // Logs the WebView version string at info level.
        log.i("%s", WebViewHelper.getWebVersion(applicationContext));

        // clear the sandbox if required
        SandboxReset.sharedInstance().onApplicationCreate(applicationContext);

        device = new Device(applicationContext);
        session = new Session(applicationContext, localBroadcastManager);

        // Must be set before activeConfigurationVersion and setActiveBundle run below, since they
        // read UserDefaults.settings.
        UserDefaults.settings = applicationContext.getSharedPreferences("BoltUserDefaults", Context.MODE_PRIVATE);

        // try to load the bundle we've got installed
        // if that's a dynamic bundle and it fails, fall back to hardcoded config and try again
        try {
            setActiveBundle(activeConfigurationVersion());
        }
        catch (Exception exception) {
            // Example: stored version 5 fails to load, so 0 is stored and the stock bundle loaded;
            // if version 0 itself fails, the exception is rethrown and startup stops.
            if (activeConfigurationVersion() != 0) {
                App.getLog().d("ERROR: failed to load dynamic bundle " + activeConfigurationVersion() + " at startup. Reverting to stock bundle.\n" + exception);
                setActiveConfigurationVersion(0);
                setActiveBundle(activeConfigurationVersion());
            }
            else
                throw exception;
        }

        if (config.isPreviewBuild) {
            App.getLog().d("Running in preview mode");
        }

        // init firebase
        new AppFirebase();

        // Reads config.analyticsModules, so it has to follow the bundle load.
        addAnalyticsProviders();
        auth = new Auth(applicationContext);
        security = new Security(localBroadcastManager);

        // Perform most of our setup asynchronously so we can show the app immediately:
        // * Run local http server
        // * Load our timelines
        // We will register a broadcast receiver here to run the init once the security check is done
        HashMap<AppBroadcastReceiver.Action, IRunnableWith<Bundle>> receivers = new HashMap<>();
        // Handles the first SecurityChecked broadcast: unregisters itself so startup continues
        // only once, registers the configured auth providers and store subscriptions, records the
        // authorisation state, then moves to a new thread because runAsync blocks on network
        // fetches and sleeps.
        receivers.put(AppBroadcastReceiver.Action.SecurityChecked, new IRunnableWith<Bundle>() {
            @Override
            public void run(Bundle param) {
                localBroadcastReceiver.unregister();

                for (BoltConfig.AuthConfig auth : config.authProviders) {
                    App.this.auth.addPugpigAuth(auth.key, auth.url);
                }

                App.this.auth.addStoreAuths(config.googleSubscriptionSkus,
                        config.activeGoogleSubscriptionSkus,
                        config.amazonParentSubscriptionSku,
                        config.amazonChildSubscriptionSkus,
                        config.activeAmazonChildSubscriptionSkus);

                // Baseline for the auth-change listener added at the end of runAsync.
                lastKnownIsAuthorisedState = App.getAuth().isAuthorised();

                Thread thread = new Thread(new Runnable() {
                    public void run()
                    {
                        runAsync();
                    }
                });

                thread.start();
            }
        });

        // Stores the returned receiver so the handler above can unregister it.
        localBroadcastReceiver = AppBroadcastReceiver.register(applicationContext, receivers);
    }

    /**
     * Runs on a background thread and blocks: starts the local web server, builds the downloader
     * and URL rewriter, loads saved stories, fetches the timeline list until at least one timeline
     * exists, and finally posts the ready step to the main thread.
     */
    private void runAsync() {
        share = new Share(applicationContext, authority);
        sourceBaseUrl = "https://" + config.liveDomain;

        // Prefers the port saved from an earlier run, falling back to the configured internal
        // server port.
        int webServerPort = UserDefaults.settings.getInt("com.altero.pugpigbolt.webserver.port", config.internalServerPort);
        WebServer webServer = new WebServer(webServerPort, sourceBaseUrl).startServer();
        // If the server ended up on a different port, that port is saved so the next launch asks
        // for it first.
        if (webServer.port != webServerPort) {
            UserDefaults.settings.edit().putInt("com.altero.pugpigbolt.webserver.port", webServer.port).apply();
        }
        localBaseURL = webServer.getLocalBaseURL();

        // intialise downloader
        App.getLog().d("Starting downloader service...");

        // The downloader's cache lives under /net_cache/ in the directory chosen by getCacheFile.
        File netCache = App.getCacheFile("/net_cache/");
        downloader = new Downloader(netCache, WebViewHelper.getUserAgent(), getSecurity());

        noxyBaseUrl = webServer.getLocalBaseURL();
        boltTimelineHtmlUrl = sourceBaseUrl + BOLT_TIMELINE_PATH;
        // The properties URL uses the config_domain string resource, not the live domain.
        boltPropertiesUrl = "https://" + applicationContext.getString(R.string.config_domain) + "/bolt_properties.json";

        // convenience class for facilitating reverse proxy urls
        urlRewriter = new URLRewriter(sourceBaseUrl, localBaseURL, "/");

        // load timelines
        App.getLog().d("Loading saved timeline...");

        TextStore savedTimelineTextStore = getTextStore("timelines/SavedTimeline.json");
        // Saved stories persist in an internal file under timelines/; each change calls
        // SavedTimelineChanged.
        savedTimeline = new SavedTimeline(savedTimelineTextStore, urlRewriter, new SavedTimelineChanged());

        // With requiredAuth set, the loop below makes one attempt and stops even if no timeline
        // was built.
        final boolean requireAuth = !TextUtils.isEmpty(App.getConfig().requiredAuth);

        App.getLog().d("Fetching timelines...");
        int count = 0;
        int backoff = 2500;
        // timelines is filled indirectly: loadTimelineList calls applyFeedList, which rebuilds the
        // list through resetFeeds and initTimelines.
        while (timelines.isEmpty()) {
            if (count > 0)
                App.getLog().d("No timelines available - re-fetching (x%d)...", count);

            loadTimelineList();

            if (requireAuth) {
                break;
            }
            else if (timelines.isEmpty()) {
                // Backoff trace while connected: sleeps of 2500, 5000, 10000 and 20000 ms, then
                // 30000 ms for every later try; while offline the delay stays at its last value.
                try {
                    Thread.sleep(backoff);
                } catch (InterruptedException ie) {
                    // do nothing
                }
                count++;
                if (getDevice().isConnected())
                    backoff = Math.min(30000, backoff * 2);

                App.getLog().d("Waiting for critical assets (x%d)...", count);
            }
        }

        App.getLog().d("App initialised");

        // trigger isReady later
        final Handler handler = new Handler(Looper.getMainLooper());
        // Posted to the main thread, so the auth listener, the ready flag and the AppIsReady
        // broadcast all happen there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Keyed by this runnable's hashCode; the post runs once, so one listener is added.
                App.getAuth().addOnAuthChanged(this.hashCode(), new IRunnableWith<String>() {
                    @Override
                    public void run(String param) {
                        boolean didLoadLogin = false;

                        // restart from the launcher if access is required
                        if (requireAuth && !LauncherActivity.isLoggingIn && !auth.hasAccess()) {
                            // Marks that the launcher was restarted, which skips the timeline
                            // rebuild below.
                            didLoadLogin = true;
                            log.i("Signed out but access required - restarting");
                            Intent intent = new Intent(applicationContext, LauncherActivity.class);
                            // NEW_TASK is required to start an activity from the application
                            // context; CLEAR_TASK drops every existing activity in the task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            applicationContext.startActivity(intent);
                        }

                        // Timelines are rebuilt only when authorisation flipped, since feed
                        // visibility depends on that state.
                        if (!didLoadLogin && lastKnownIsAuthorisedState != App.getAuth().isAuthorised()) {
                            App.getLog().d("Authorisation state changed - scheduling timeline reload");
                            initTimelines();
                        }
                        lastKnownIsAuthorisedState = App.getAuth().isAuthorised();

                        // Playback stops when no story is set or the current story is now locked.
                        if (AudioPlayerService.story == null || AudioPlayerService.story.isLocked())
                            App.stopAudioPlayer();
                    }
                });

                // Set after the auth listener is in place, so anything that sees isReady true also
                // has auth changes tracked.
                isReady = true;
                App.getLog().d("App ready");

                // The connectivity receiver is registered only now, after the downloader it uses
                // has been created.
                AppBroadcastReceiver.register(applicationContext, AppBroadcastReceiver.Action.NetworkConnectivityChanged, new NetworkConnectivityChanged());
                AppBroadcastReceiver.sendBroadcast(localBroadcastManager, AppBroadcastReceiver.Action.AppIsReady, null);
            }
        });
    }

    /**
     * Strings, config and theme are all read from the one bundle version; runImmediately relies on
     * an exception from here to fall back to version 0.
     */
    private void setActiveBundle(int version) {
        BoltBundle.activeBundle = new BoltBundle(version);
        StringUtils.localizedOverrides = BoltBundle.activeBundle.loadLocalizedStringBundle();
        this.config = new BoltConfig(BoltBundle.activeBundle);
        this.theme = new BoltTheme(BoltBundle.activeBundle);
    }

    /**
     * Discards all timelines and builds one per active feed of each authorised group, in group
     * then feed order; each is loaded from a synchronous fetch, and later responses for its feed
     * URL are routed to FeedChanged.
     */
    private void initTimelines() {
        timelines.clear();
        for (String groupName : authorisedTimelineGroupNames) {
            for (FeedReference feedReference : App.getActiveFeeds(groupName)) {
                TextStore store = getTextStore("timelines/"+feedReference.identifier+".json");
                // Each timeline's rewriter is rooted at its own feed path, unlike the app-wide
                // rewriter rooted at /.
                URLRewriter ur = new URLRewriter(sourceBaseUrl, localBaseURL, feedReference.url.getPath());
                // Example: for a feed whose URL path is /a/feed.json, the local URL is noxyBaseUrl
                // followed by /a/feed.json and the source URL is the feed URL in full.
                Timeline timeline = new Timeline(store, feedReference, ur, noxyBaseUrl + feedReference.url.getPath(), feedReference.url.toExternalForm());

                // A null response makes loadTimeline fetch synchronously; a failed fetch yields
                // null, which is passed to load as is.
                final String initialTimelineJson = loadTimeline(timeline, null);
                timeline.load(initialTimelineJson);

                downloader.setAsyncHandler(timeline.getSourceFeedURL(), new FeedChanged(timeline));

                timelines.add(timeline);
            }
        }

        // Queues background downloads of every feed; their results arrive through the FeedChanged
        // handlers set above.
        App.asyncRefreshTimelines();
    }

    /**
     * Resolves the path under the app's private files directory; no file is created.
     */
    private File getInternalFile(Context context, final String path)
    {
        File internalPath = context.getFilesDir();
        return new File(FileUtils.appendPath(internalPath.getAbsolutePath(), path));
    }

    /**
     * Each store is backed by a file in internal storage, such as timelines/SavedTimeline.json.
     */
    private TextStore getTextStore(@NonNull String filename) {
        return new TextStore(getInternalFile(applicationContext, filename));
    }

    /**
     * Collects the non-empty id values of the objects in the timelines array; a null object or
     * missing array gives an empty set. Example: ids a, empty and a give the set {a}.
     */
    private Set<String> feedIdsFromJSON(JSONObject obj) {
        Set<String> set = new HashSet<String>();
        if (obj != null)
        {
            JSONArray feedArray = obj.optJSONArray("timelines");
            if (feedArray != null)
            {
                for (int idx=0; idx< feedArray.length(); idx++)
                {
                    JSONObject entry = (JSONObject) feedArray.opt(idx);
                    if (entry != null) {
                        String feedId = JSONUtils.string(entry, "id", null);
                        if (!TextUtils.isEmpty(feedId))
                            set.add(feedId);
                    }
                }
            }
        }

        return set;
    }

    /**
     * Synchronized, so a background list update and the startup fetch cannot interleave their feed
     * and timeline rebuilds.
     */
    synchronized private void applyFeedList(ArrayList<FeedReference> feeds) {
        this.feeds = feeds;
        // Groups and timelines are rebuilt on the calling thread before the broadcast is posted.
        App.resetFeeds();

        // Tells the timeline groups still waiting for feeds, from the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AppBroadcastReceiver.sendBroadcast(localBroadcastManager, AppBroadcastReceiver.Action.FeedsUpdated, null);
            }
        });
    }

    /**
     * Static, yet it works on INSTANCE state, so config and feeds must already be set.
     */
    public static void resetFeeds() {

        authorisedTimelineGroupNames.clear();

        // Rebuild our list including both the order of our timelines and whether each should be visible
        for (int tabIdx = 0; tabIdx < INSTANCE.config.tabs.size(); tabIdx++) {

            BoltConfig.CustomTab tab = INSTANCE.config.tabs.get(tabIdx);
            for (FeedReference ref : INSTANCE.feeds) {
                // Example: tabs news (timeline), settings and sport (timeline), with feeds in
                // groups sport and news, give the group list news, sport, following tab order
                // rather than feed order.
                if (ref.isVisibleForAuthorisationState() && tab.type == BoltConfig.TabType.timeline
                        && ref.timelineGroups.contains(tab.name)
                        && !authorisedTimelineGroupNames.contains(tab.name) // don't add this twice
                ) {
                    authorisedTimelineGroupNames.add(tab.name);
                }
            }
        }

        for (String groupName : authorisedTimelineGroupNames) {
            // Saves the current order of authorised feeds for each group before the timelines are
            // rebuilt.
            FeedReference.updateSettingsFeedOrder(getAuthorisedFeeds(groupName), groupName);
        }

        // Also resets the session after the rebuild.
        recreateTimelines();
    }

    /**
     * Returns null for a null or unsuccessful response, a missing body or a read error; otherwise
     * it returns what JSONUtils.parse makes of the body text. The body can be read only once.
     */
    private JSONObject timelineListJSONFromResponse(Response response) {
        JSONObject obj = null;
        try {
            if (response != null && response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    obj = JSONUtils.parse(body.string());
                }
            }
        } catch (IOException e){
            // squash
        }

        return obj;
    }

    /**
     * Synchronous fetch of the timeline list used at startup; it also installs the async handler,
     * so later downloads of the same URL go through updateFeedsFromResponse.
     */
    private void loadTimelineList() {
        String timelinesUrl = config.timeLinesURL.toExternalForm();

        // Cleared first, so feeds is empty rather than stale if the fetch returns null.
        feeds = new ArrayList<>();

        Response response = downloader.syncResponse(timelinesUrl);
        // add an async handler to deal with any changes
        downloader.setAsyncHandler(config.timeLinesURL.toExternalForm(), new IRunnableWith<Response>() {
            @Override
            public void run(Response response) {
                updateFeedsFromResponse(response);

                if (response != null && response.body() != null)
                    response.close();
            }
        });

        // A null response leaves feeds empty and no timelines built, which sends runAsync around
        // its retry loop.
        if (response != null)
        {
            JSONObject obj = timelineListJSONFromResponse(response);
            // Feed references are built from the list URL together with the parsed JSON.
            ArrayList<FeedReference> feedsList = FeedReference.feedsFromJSON(config.timeLinesURL, obj);
            response.close();

            applyFeedList(feedsList);
        }
    }

    /**
     * Rebuilds feeds only when the set of feed ids differs from the current one; a change of
     * order, or edits to feeds that keep their ids, triggers no rebuild.
     */
    private void updateFeedsFromResponse(Response response) {
        if (response != null) {
            // Nothing happens for a 304 from the network or for a cache-only answer with no
            // network response; unsuccessful responses also do nothing, because no JSON is parsed
            // from them.
            boolean doingUpdate = (!response.isSuccessful() || (response.networkResponse() != null && response.networkResponse().code() != 304));

            if (doingUpdate)
            {
                JSONObject obj = timelineListJSONFromResponse(response);
                if (obj != null)
                {
                    // If we've got to this point, something has changed. Do a basic comparison to see
                    // if the actual feed set has changed. If not, we're done.
                    boolean hasChanged = false;
                    Set<String> set = feedIdsFromJSON(obj);
                    if (feeds == null || set.size() != feeds.size())
                        hasChanged = true;

                    if (!hasChanged)
                    {
                        // Example: current ids a, b against new ids a, c: the sizes match, a is
                        // removed from the set, b is missing so hasChanged becomes true; current
                        // a, b against new b, a changes nothing.
                        for (FeedReference reference : feeds)
                        {
                            String feedId = reference.identifier;
                            if (!set.contains(feedId))
                                hasChanged = true;
                            else
                                set.remove(feedId);
                        }

                        // Ids still left in the set appear only in the new list.
                        hasChanged |= (set.size() > 0);
                    }

                    if (hasChanged)
                    {
                        log.d("Timeline set has changed");
                        final ArrayList<FeedReference> feeds = FeedReference.feedsFromJSON(config.timeLinesURL, obj);
                        // applyFeedList rebuilds timelines with synchronous fetches, so it runs on
                        // a new thread rather than inside this download callback.
                        new Thread(new Runnable() {
                            public void run()
                            {
                                applyFeedList(feeds);
                            }
                        }).start();
                    }
                }
            }
        }
    }

    /**
     * Uses the given response, or fetches the feed synchronously when it is null; returns the body
     * text, or null when there is no response, no body or any exception, and closes the response
     * it read.
     */
    private String loadTimeline(Timeline timeline, Response response) {
        String jsonString = null;
        try {

            if (response == null) {
                response = downloader.syncResponse(timeline.getSourceFeedURL());
            }

            ResponseBody body = null;
            if (response != null)
                body = response.body();

            if (body != null)
                jsonString = body.string();

            if (response != null)
                response.close();

        } catch (Exception e) {
            log.i("Error Loading timeline %s: %s", timeline.getFeedId(), e.getLocalizedMessage());
        }

        return jsonString;
    }

    /**
     * Adds any analytics modules we've declared in config.
     *
     */
    protected void addAnalyticsProviders() {
        // AnalyticsLog is always added first, so events reach the log even when no configured
        // module resolves.
        analytics = new AnalyticsDispatcher();

        // add the most basic logging analytics provider - this just writes to the log
        analytics.addProvider(new AnalyticsLog());

        String packageName = "com.altero.pugpigbolt.net.analytics";
        Class superClass = Analytics.class;
        for (String moduleName : config.analyticsModules) {
            // Each configured name is resolved to a class in the analytics package that extends
            // Analytics; names that do not resolve are skipped with no log entry.
            Class cls = ClassUtils.classFromName(moduleName, packageName, superClass);
            if (cls != null) {
                try {
                    Analytics module = (Analytics) ClassUtils.instanceFromClass(cls);
                    if (module != null) {
                        analytics.addProvider(module);

                        // The first module whose name equals the configured push provider and that
                        // implements Push becomes the push dispatcher; later matches are ignored.
                        if (analytics.pushDispatcher == null
                                && moduleName.equals(config.pushProvider)
                                && module instanceof Push) {
                            analytics.pushDispatcher = (Push) module;
                        }
                    }
                } catch (InvalidParameterException exception) {
                    // A module that throws InvalidParameterException is logged and left out, and
                    // the remaining modules still load.
                    App.getLog().d("Couldn't initialise analytics provider %s: %s", moduleName, exception.toString());
                }
            }
        }
    }

    // --- Public accessors ---

    public static Context getContext() {
        return INSTANCE.applicationContext;
    }
    public static SharedPreferences getSharedPreferences() {
        // Returns the BoltUserDefaults preferences set in runImmediately, which are null before
        // init.
        return UserDefaults.settings;
    }
    public static SharedPreferences getSharedPreferences(final String name) {
        // Opens a separately named private preferences file, unlike the overload without a name.
        return INSTANCE.applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
    public static Log getLog() {
        return INSTANCE.log;
    }
    public static LocalBroadcastManager getBroadcastManager() { return INSTANCE.localBroadcastManager; }
    public static URLRewriter getURLRewriter() { return INSTANCE.urlRewriter; }

    public static BoltConfig getConfig() {
        return INSTANCE.config;
    }
    /**
     * Share, the downloader, the saved timeline and the URL getters below are set only in
     * runAsync, so they return null until SecurityChecked has been handled.
     */
    public static Share getShare() { return INSTANCE.share; }
    public static ArrayList<Timeline> getTimelines() {
        // Returns the live list itself, which changes whenever timelines are rebuilt.
        return INSTANCE.timelines;
    }
    public static SavedTimeline getSavedTimeline() {
        return INSTANCE.savedTimeline;
    }
    public static Downloader getDownloader() {
        return INSTANCE.downloader;
    }
    public static Session getSession() {
        return INSTANCE.session;
    }
    public static AnalyticsDispatcher getAnalytics() {
        return INSTANCE.analytics;
    }
    public static Device getDevice() {
        return INSTANCE.device;
    }
    public static BoltTheme getTheme() { return INSTANCE.theme; }
    public static Auth getAuth() { return INSTANCE.auth; }
    public static Security getSecurity() { return INSTANCE.security; }
    public static String getNoxyBaseUrl() { return INSTANCE.noxyBaseUrl; }
    public static String getBoltTimelineHtmlUrl() { return INSTANCE.boltTimelineHtmlUrl; }
    public static String getBoltPropertiesUrl() {
        return INSTANCE.boltPropertiesUrl;
    }
    public static String getBoltWebVersion() { return INSTANCE.boltWebVersion; }

    public static void setBoltWebVersion(String boltWebVersion) {
        INSTANCE.boltWebVersion = boltWebVersion;
        // Also tags crash reports with the web timeline version.
        Crashlytics.setString("BoltTimelineVersion", boltWebVersion);
    }

    public static String getConfigurationUrlForVersion(final int version) {
        // Example: version 3 gives sourceBaseUrl, then /bolt/config/3/, then the platform string
        // resource, then /bundle.zip.
        return INSTANCE.sourceBaseUrl + "/bolt/config/" + Integer.toString(version) + "/" + getContext().getString(R.string.platform) + "/bundle.zip";
    }

    public static String getSearchUrl(final String terms, final String requestId) {
        // Terms and request id are inserted as given, with no encoding here.
        return INSTANCE.sourceBaseUrl + "/search/item/" + terms + "/" + requestId + ".json";
    }

    public static String getLiveDomain() {
        return INSTANCE.config.liveDomain;
    }

    public static boolean isReady() { return INSTANCE.isReady; }
    public static boolean isConfigurationModeActive() {
        // These flags live in BoltUserDefaults, so they persist across restarts.
        return UserDefaults.settings.getBoolean("com.altero.pugpigbolt.configurationmode", false);
    }
    public static void setConfigurationModeActive(boolean active) {
        UserDefaults.settings.edit().putBoolean("com.altero.pugpigbolt.configurationmode", active).apply();
    }
    public static int activeConfigurationVersion() {
        // 0 selects the stock bundle and is also the default when nothing is stored.
        return UserDefaults.settings.getInt("com.altero.pugpigbolt.activeConfigurationVersion", 0);
    }
    public static void setActiveConfigurationVersion(int version) {
        UserDefaults.settings.edit().putInt("com.altero.pugpigbolt.activeConfigurationVersion", version).apply();
    }
    public static double activeFontSize() {
        // Stored as a float and widened to double; 1.0 when unset.
        return UserDefaults.settings.getFloat("com.altero.pugpigbolt.fontsize", 1.0f);
    }
    public static void setActiveFontSize(double fontSize) {
        UserDefaults.settings.edit().putFloat("com.altero.pugpigbolt.fontsize", (float) fontSize).apply();
    }

    public static File getCacheFile(final String path)
    {
        // Prefers the external cache directory, and returns null when that is null. When the
        // external path cannot be created, the internal cache path is tried, and if that also
        // fails a warning is logged and the file is returned anyway.
        File cacheFile = INSTANCE.applicationContext.getExternalCacheDir();
        if (cacheFile != null)
        {
            cacheFile = new File(FileUtils.appendPath(cacheFile.getAbsolutePath(), path));

            cacheFile.mkdirs();

            // if the external cache directory doesn't exist, fall back to the internal one
            if (!cacheFile.exists())
            {
                cacheFile = new File(FileUtils.appendPath(INSTANCE.applicationContext.getCacheDir().getAbsolutePath(), path));
                cacheFile.mkdirs();
                if (!cacheFile.exists())
                    App.getLog().w("Cache directory unavailable");
            }
        }
        return cacheFile;
    }

    public static File getInternalFilesDir(final String path) {
        return INSTANCE.getInternalFile(INSTANCE.applicationContext, path);
    }

    /**
     * Queues a background download of the timeline list; the result reaches
     * updateFeedsFromResponse.
     */
    public static void asyncRefreshTimelineList() { getDownloader().addAsyncDownload(INSTANCE.config.timeLinesURL.toExternalForm()); }
    public static void asyncRefreshTimelines() {
        for (Timeline timeline : INSTANCE.timelines) {
            getDownloader().addAsyncDownload(timeline.getSourceFeedURL());
        }
    }

    /**
     * Linear search by feed id; returns null when none matches.
     */
    public static Timeline getTimelineByFeedId(String id) {
        for  (Timeline timeline : INSTANCE.timelines) {
            if (timeline.getFeedId().equals(id))
                return timeline;
        }

        return null;
    }

    /**
     * Checks only timelines whose feed id equals the story's and returns the first one that
     * contains the story.
     */
    public static Timeline getTimelineByStory(Story story) {
        String targetId = story.getFeedId();

        for (Timeline timeline : INSTANCE.timelines) {
            if (!timeline.getFeedId().equals(targetId)) continue;

            if (timeline.containsStory(story))
                return timeline;
        }

        return null;
    }

    /**
     * Calls load with null on every timeline, fetching nothing.
     */
    public static void reloadTimelines() {
        for (Timeline timeline : INSTANCE.timelines) {
            timeline.load(null);
        }
    }

    public static void recreateTimelines() {
        INSTANCE.initTimelines();
        INSTANCE.session.reset();
    }

    public static ArrayList<String> getAuthorisedTimelineGroupNames() {
        // Returns the shared static list itself, which resetFeeds clears and refills.
        return authorisedTimelineGroupNames;
    }

    /**
     * Every feed in the group, whatever the authorisation state, in list order.
     */
    public static ArrayList<FeedReference> getFeeds(String groupName)
    {
        ArrayList<FeedReference> filteredFeeds = new ArrayList<>();
        for (FeedReference ref : INSTANCE.feeds) {
            if (ref.timelineGroups.contains(groupName))
                filteredFeeds.add(ref);
        }

        return filteredFeeds;
    }

    /**
     * Same as getFeeds, but keeps only feeds visible for the current authorisation state.
     */
    public static ArrayList<FeedReference> getAuthorisedFeeds(String groupName)
    {
        ArrayList<FeedReference> filteredFeeds = new ArrayList<>();
        for (FeedReference ref : INSTANCE.feeds) {
            if (ref.timelineGroups.contains(groupName) && ref.isVisibleForAuthorisationState())
                filteredFeeds.add(ref);
        }

        return filteredFeeds;
    }

    /**
     * Prefers the order saved in settings for the group, keeping visible feeds that still exist;
     * if none remain, falls back to the authorised feeds in list order. Example: a saved order c,
     * a where c is no longer listed gives just a.
     */
    public static ArrayList<FeedReference> getActiveFeeds(String groupName) {
        FeedReference.updateSettingsFeedOrder(getAuthorisedFeeds(groupName), groupName);

        ArrayList<String> orderedFeedIds = FeedReference.orderedFeedIdsFromSettings(groupName);
        if (orderedFeedIds != null)
        {
            ArrayList<FeedReference> orderedFeeds = new ArrayList<>();

            for (String feedId : orderedFeedIds) {
                FeedReference reference = getFeedByFeedId(feedId);
                if (reference != null && reference.isVisibleForAuthorisationState())
                    orderedFeeds.add(reference);
            }

            if (!orderedFeeds.isEmpty())
                return orderedFeeds;
        }

        return getAuthorisedFeeds(groupName);
    }

    /**
     * Returns null when feeds is not yet set or no identifier matches.
     */
    public static FeedReference getFeedByFeedId(String id) {
        if (INSTANCE.feeds != null) {
            for (FeedReference ref : INSTANCE.feeds) {
                if (id.equals(ref.identifier)) {
                    return ref;
                }
            }
        }

        return null;
    }

    /**
     * Routes a link to an activity and returns true when one was started; returns false for a null
     * link, links that only open the app, unknown groups or controllers, and live-domain content
     * forced external.
     */
    public static boolean handleDeepLink(Context context, Uri deepLink, boolean clearTop) {
        if (deepLink != null) {
            App.getLog().i("handling deeplink %s", deepLink);

            // A forced external URL is never opened in ContentActivity and is passed on to the
            // launch intent helper for other hosts.
            boolean loadExternally = App.getConfig().isForcedExternalUrl(deepLink.toString());
            final String path = (deepLink.getPath() != null) ? deepLink.getPath() : "";
            Intent intent = null;
            // Anything other than https on the live domain goes to another app, except links into
            // the local server, which are dropped and return false.
            if (!"https".equals(deepLink.getScheme()) || !App.getLiveDomain().equals(deepLink.getHost())) {
                App.getLog().i("opening deeplink externally %s", deepLink);
                String url = deepLink.toString().toLowerCase();
                // Both sides are lower-cased, so the prefix check ignores case.
                String noxyUrl = App.getNoxyBaseUrl().toLowerCase();

                // don't launch urls served by the local server externally
                if (!url.startsWith(noxyUrl)) {
                    intent = UriUtils.getLaunchUriIntent(deepLink, loadExternally);
                }
            }
            else if (path.equals("") || path.equals("/") || path.equals("/index.html") || path.equals(App.BOLT_TIMELINE_PATH)) {
                // These paths only open the app, so no intent is built and false is returned.
                App.getLog().i("non-content app open deeplink %s", deepLink);
            }
            else if (path.startsWith("/t/")) {
                // Example: /t/news/latest splits into an empty string, t, news and latest, so the
                // group is news and the feed or setting name is latest.
                String[] components = path.split("/");
                String groupName = components.length > 2 ? components[2] : null;
                BoltConfig.CustomTab tab = App.getConfig().tab(groupName);
                if (tab != null) {
                    if (tab.type == BoltConfig.TabType.timeline) {
                        String feedId = components.length > 3 ? components[3] : null;
                        TimelineGroupFragment.setActiveFeedForGroup(groupName, feedId);
                    }
                    else if (tab.type == BoltConfig.TabType.settings && tab.parameters != null) {
                        // For a settings tab, the entry with the matching name in the menu array
                        // of its parameters supplies the intent; with no match only the tab
                        // container is started.
                        String settingName = components.length > 3 ? components[3] : null;
                        JSONArray settingsArray = tab.parameters.optJSONArray("menu");
                        if (settingsArray != null) {
                            for (int i = 0; i < settingsArray.length(); i++) {
                                JSONObject entry = settingsArray.optJSONObject(i);
                                String fieldName = entry.optString("name", "");
                                if (fieldName.equals(settingName)) {
                                    String fieldType = entry.optString("type", "");
                                    intent = SettingsFragment.intentForField(fieldName, fieldType, context);
                                    break;
                                }
                            }
                        }
                    }

                    // The tab is selected before the stack starts, so TabContainerActivity opens
                    // on it.
                    TabContainerActivity.setSelectedTabName(groupName);

                    // Places the tab container at the bottom of the back stack and any detail
                    // intent on top; this branch returns true even without a detail intent.
                    TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
                    Intent parentIntent = new Intent(context, TabContainerActivity.class);
                    taskStackBuilder.addNextIntent(parentIntent);
                    if (intent != null) {
                        taskStackBuilder.addNextIntent(intent);
                    }
                    taskStackBuilder.startActivities();

                    App.getLog().i("timeline group deeplink %s", deepLink);

                    return true;
                }
                // An unknown group falls through with no intent and returns false.
                App.getLog().i("unrecognised timeline group deeplink %s", deepLink);
            }
            else if (path.startsWith("/c/")) {
                String[] components = path.split("/");
                String controllerName = components.length > 2 ? components[2] : null;
                if (controllerName != null) {
                    switch (controllerName)
                    {
                        // signin and subscribe open only when the user still needs them; any other
                        // controller name yields no intent.
                        case "signin": if (!App.getAuth().isAuthorised()) intent = new Intent(context, LoginActivity.class); break;
                        case "subscribe": if (!App.getAuth().isAuthorisedByThirdParty() && App.getAuth().isStoreEnabled()) intent = new Intent(context, SubscribeActivity.class); break;
                        case "onboarding": intent = new Intent(context, OnboardingActivity.class); break;
                    }
                }
            } else if (!loadExternally) {
                // Remaining live-domain paths open in ContentActivity, carrying the link and a
                // source screen tag.
                App.getLog().i("opening deeplink content %s", deepLink);
                intent = new Intent(context, ContentActivity.class);
                intent.putExtra("DEEP_LINK", deepLink.toString());
                intent.putExtra("SOURCE_SCREEN", "/Deeplink");
            }

            if (intent != null) {
                if (clearTop) {
                    // add an explicit back stack step - the first screen is selectable again
                    TaskStackBuilder taskBuilder = TaskStackBuilder.create(context);
                    Intent popIntent = new Intent(context, TabContainerActivity.class);
                    taskBuilder.addNextIntent(popIntent);
                    taskBuilder.addNextIntent(intent);
                    taskBuilder.startActivities();
                }
                else {
                    // Without clearTop, the intent starts from the passed context with no extra
                    // back stack.
                    context.startActivity(intent);
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Needs notifications enabled because the service is started in the foreground; otherwise a
     * snackbar shows on the given view. Asking for the resource already playing does nothing,
     * while a new resource overwrites the extras on the shared intent and sends ACTION_START.
     */
    public static void startAudioPlayer(View v, JSONObject jsonStory, String title, String resource) {
        if (NotificationManagerCompat.from(getContext()).areNotificationsEnabled()) {
            if (audioService == null)
                audioService = new Intent(getContext(), AudioPlayerService.class);

            if (TextUtils.isEmpty(AudioPlayerService.uri) || !resource.equals(AudioPlayerService.uri)) {
                audioService.putExtra("com.altero.pugpigbolt.services.MediaPlayerService.EXTRA_STORY", jsonStory != null ? jsonStory.toString() : null);
                audioService.putExtra("com.altero.pugpigbolt.services.MediaPlayerService.EXTRA_TITLE", title);
                audioService.putExtra("com.altero.pugpigbolt.services.MediaPlayerService.EXTRA_URI", resource);
                ServiceUtils.startForeground(audioService, "com.altero.pugpigbolt.services.MediaPlayerService.ACTION_START");
            }
        }
        else
            Snackbar.make(v,"This application uses notifications to play audio, please ensure they're enabled.", Snackbar.LENGTH_LONG).show();
    }

    public static void stopAudioPlayer() {
        // Sends ACTION_STOP through the shared intent created by startAudioPlayer.
        ServiceUtils.start(audioService, "com.altero.pugpigbolt.services.MediaPlayerService.ACTION_STOP");
    }

    // --- Callbacks ---

    private class NetworkConnectivityChanged implements IRunnableWith<Bundle> {
        @Override
        public void run(Bundle param) {
            // On connection, queues fresh downloads of the timeline HTML page and the timeline
            // list; nothing happens when the connection is lost.
            if (App.this.device.isConnected()) {
                App.getDownloader().addAsyncDownload(boltTimelineHtmlUrl);
                App.asyncRefreshTimelineList();
            }
        }
    }

    /**
     * Async download handler for one timeline's feed URL, installed by initTimelines.
     */
    private class FeedChanged implements IRunnableWith<Response> {
        private final Timeline timeline;

        FeedChanged(@NonNull Timeline timeline) {
            this.timeline = timeline;
        }

        @Override
        public void run(Response response) {
            App.getLog().d("Async timeline %s change...", timeline.getFeedId());
            // An unsuccessful response loads null into the timeline instead of a body.
            final String responseString = response.isSuccessful() ? loadTimeline(timeline, response) : null;
            int status = timeline.load(responseString);

            // The broadcast is suppressed until the app is ready, though the timeline itself is
            // still updated.
            if (isReady) {
                Bundle param = new Bundle();
                param.putString("feedId", timeline.getFeedId());
                // A load status of 304 is reported as unchanged, and any other status as changed.
                param.putBoolean("hasChanged", (status != 304));
                AppBroadcastReceiver.sendBroadcast(localBroadcastManager, AppBroadcastReceiver.Action.TimelineUpdated, param);
            }

            if (response.body() != null)
                response.close();
        }
    }

    /**
     * Callback given to SavedTimeline; once the app is ready it forwards the changed story id in a
     * SavedTimelineUpdated broadcast.
     */
    private class SavedTimelineChanged implements IRunnableWith<String> {
        @Override
        public void run(String storyId) {
            if (isReady) {
                Bundle param = new Bundle();
                param.putString("storyId", storyId);
                AppBroadcastReceiver.sendBroadcast(localBroadcastManager, AppBroadcastReceiver.Action.SavedTimelineUpdated, param);
            }
        }
    }
}
