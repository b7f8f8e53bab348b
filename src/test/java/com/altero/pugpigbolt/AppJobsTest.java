package com.altero.pugpigbolt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.android.AppBroadcastReceiver.Action;
import com.altero.pugpigbolt.android.AppProvider;
import com.altero.pugpigbolt.android.Device;
import com.altero.pugpigbolt.android.SandboxReset;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.domain.Session;
import com.altero.pugpigbolt.domain.Timeline;
import com.altero.pugpigbolt.net.security.DeprecatedTLSSocketFactory;
import com.altero.pugpigbolt.ui.ContentActivity;
import com.altero.pugpigbolt.ui.LauncherActivity;
import com.altero.pugpigbolt.ui.TabContainerActivity;
import com.altero.pugpigbolt.ui.adapter.ArticleContentPagerAdapter;
import com.altero.pugpigbolt.ui.adapter.TimelinePagerAdapter;
import com.altero.pugpigbolt.ui.fragment.TimelineGroupFragment;
import com.altero.pugpigbolt.ui.util.GooglePlayServicesUpdateBaseActivity;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.util.ZipUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLSocket;

/**
 * The app's jobs past its first screen, through the running app and the content server stand-in:
 * links, file sharing, the local proxy, refreshes, the session and bundle update, auth reactions,
 * the sandbox reset and the security check. Tests that change the site restore it.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the feed refresh late: the downloader refetches a URL after a minute
public class AppJobsTest {
    /**
     * The folder the content server reads its pages from, relative to the working directory; tests
     * write files here to change what the server answers.
     */
    private static final File SITE = new File("stubs/content/www");

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One entry per broadcast from the app: the action name plus, when the broadcast carries a
     * Bundle, its feedId and hasChanged, such as TimelineUpdated world true.
     */
    private final List<String> heard = new ArrayList<>();
    private AppBroadcastReceiver receiver;
    /**
     * The tab and feed choices at the start of each test; deep links overwrite them and
     * stopListening writes them back.
     */
    private String selectedTab, selectedFeed;

    @Before
    public void startAndListen() throws Exception {
        // App state is static and lives across tests, so only the first test to run launches the
        // app.
        if (!App.isReady())
            Start.launch();
        // Drops activity starts left by the launch or by earlier tests, so started() sees only
        // this test's own.
        shadowOf(app).clearNextStartedActivities();
        Map<Action, IRunnableWith<Bundle>> actions = new HashMap<>();
        // Every action gets a handler; a broadcast with no Bundle is recorded as its name alone,
        // such as SessionExpired.
        for (Action action : Action.values())
            actions.put(action, p -> heard.add(action + (p == null ? "" : " " + p.getString("feedId") + " " + p.getBoolean("hasChanged"))));
        receiver = AppBroadcastReceiver.register(app, actions);
        selectedTab = App.getSharedPreferences().getString("TCSA_SELECTED_TAB_NAME", null);
        selectedFeed = App.getSharedPreferences().getString("TGF_SELECTED_FEEDID_news", null);
    }

    /** Puts back the tab and feed that links select, for the tests that come next. */
    @After
    public void stopListening() {
        receiver.unregister();
        App.getSharedPreferences().edit().putString("TCSA_SELECTED_TAB_NAME", selectedTab).putString("TGF_SELECTED_FEEDID_news", selectedFeed).apply();
    }

    /** Waits up to 90 s, calling retry every 2 s or so (the downloader takes a URL again a minute after it last fetched it). */
    private static void waitFor(BooleanSupplier condition, Runnable retry) throws InterruptedException {
        long end = System.currentTimeMillis() + 90000;
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            // retry fires at i = 0, 100, 200 and so on; with a 20 ms sleep per pass those calls
            // are at least 2 s apart, so the 90 s deadline allows at most about 45 of them.
            if (retry != null && i % 100 == 0)
                retry.run();
            // Runs callbacks posted to the main looper, broadcast delivery included, before the
            // condition is checked again; the sleep gives other threads time to work.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void later(int seconds) {
        // Advances the main looper's clock by the given seconds and runs any delayed callbacks
        // that fall due, with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The activities started since the last call, the last started first, with their link. */
    private List<String> started() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            names.add((i.getComponent() != null ? i.getComponent().getShortClassName() : i.getAction())
                    + (i.getData() != null ? " " + i.getData() : "")
                    + (i.hasExtra(ContentActivity.DEEP_LINK) ? " " + i.getStringExtra(ContentActivity.DEEP_LINK) + " " + i.getStringExtra(ContentActivity.SOURCE_SCREEN) : ""));
        return names;
    }

    /** What App.handleDeepLink started for a link (a path on the live domain or a URL), or null when it opened nothing. */
    private List<String> follow(AppCompatActivity from, String link) {
        boolean opened = App.handleDeepLink(from, Uri.parse(link.startsWith("/") ? "https://localhost" + link : link), false);
        // Starts are drained even when handleDeepLink returns false, so they cannot leak into the
        // next call's list.
        List<String> names = started();
        return opened ? names : null;
    }

    /** As on coming back to the foreground, the store loads its products again. */
    private static void storeReload() {
        // Also records ApplicationForegrounded in heard; the idle delivers it before the caller
        // goes on.
        AppBroadcastReceiver.sendBroadcast(App.getBroadcastManager(), Action.ApplicationForegrounded, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void installViewer(String packageName, String scheme) {
        // Gives the package manager an activity with a VIEW filter for the scheme, so intents with
        // that scheme resolve: https for a browser, content for a mail app.
        ComponentName viewer = new ComponentName(packageName, packageName + ".View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    /** Runs check with a text replaced in a file of the content server's site, then puts the file back. */
    private static void withSiteChange(String path, String from, String to, ThrowingRunnable check) throws Throwable {
        File file = new File(SITE, path);
        byte[] original = Files.readAllBytes(file.toPath());
        // replace changes every occurrence of from, with the text decoded and re-encoded as UTF-8.
        Files.write(file.toPath(), new String(original, StandardCharsets.UTF_8).replace(from, to).getBytes(StandardCharsets.UTF_8));
        try {
            check.run();
        } finally {
            // The original bytes go back even when check fails, so later tests see the site
            // unchanged.
            Files.write(file.toPath(), original);
        }
    }

    private static HttpURLConnection proxied(String path) throws Exception {
        return (HttpURLConnection) new URL(App.getNoxyBaseUrl() + path).openConnection();
    }

    private static String body(HttpURLConnection connection) throws Exception {
        // getInputStream throws for codes of 400 and up, so those bodies are read from the error
        // stream.
        return new String((connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void aNewFeedSetReachesTheAppAndTheGroupWaitingForItWhenTheNetworkComesBack() throws Throwable {
        // a timeline group with no feed yet waits behind its loading mask
        TabContainerActivity tabs = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        TimelineGroupFragment waiting = TimelineGroupFragment.create("archive");
        tabs.getSupportFragmentManager().beginTransaction().replace(R.id.contentview, waiting).commitNow();
        View group = waiting.getView(), mask = group.findViewById(R.id.loading_indicator);
        assertEquals(View.VISIBLE, mask.getVisibility());

        // Prepended as the first timeline and tied to the archive group, so its feed becomes page
        // 0 of the waiting group's pager.
        String archive = "{ \"id\": \"archive\", \"title\": \"Archive\", \"feed\": \"/feeds/archive/feed.json\", \"timeline_groups\": [\"archive\"] },";
        withSiteChange("timelines.json", "\"timelines\": [", "\"timelines\": [" + archive, () -> {
            new Device(app); // App's own Device listens to the first test's application
            // Kept to spot the rebuild, since the timelines are replaced by new objects once the
            // new feed set is taken in.
            Timeline top = App.getTimelineByFeedId("top");
            // Each retry sends a connectivity change, which prompts the app to fetch the feed set
            // again until archive is known.
            waitFor(() -> App.getFeedByFeedId("archive") != null && App.getTimelineByFeedId("top") != top,
                    () -> app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
            // The broadcasts are awaited in turn: SessionExpired first, then FeedsUpdated before
            // the mask is checked.
            waitFor(() -> heard.contains("SessionExpired"), null);
            assertTrue(heard.contains("NetworkConnectivityChanged"));
            assertEquals("the new feed is in no tab", 2, App.getTimelines().size());
            waitFor(() -> heard.contains("FeedsUpdated"), null);
            // Once FeedsUpdated has arrived, the waiting group has hidden its mask and shows
            // archive as the first page of its pager.
            assertEquals(View.GONE, mask.getVisibility());
            assertEquals("archive", ((TimelinePagerAdapter) ((ViewPager) group.findViewById(R.id.viewpager)).getAdapter()).getFeedId(0));
        });
    }

    @Test
    public void aFailedDownloadAskedForAgainIsFetchedAtOnce() throws Exception {
        String url = "https://localhost/late.html";
        List<Integer> answers = new CopyOnWriteArrayList<>();
        // The handler records each response code and closes the response, so it sees both the 404
        // and the later 200.
        App.getDownloader().setAsyncHandler(url, response -> { answers.add(response.code()); response.close(); });
        App.getDownloader().addAsyncDownload(url);
        // late.html is not on the site yet, so the first fetch ends in 404.
        waitFor(() -> answers.contains(404), null);
        // the download is marked failed after its handler returns; the page comes a second after
        // the 404, which is revalidated by its date in whole seconds
        Thread.sleep(1100);
        File late = new File(SITE, "late.html");
        // The page exists only from here on, so the 200 shows that the second request went to the
        // server again.
        Files.write(late.toPath(), "<h1>Late</h1>".getBytes(StandardCharsets.UTF_8));
        try {
            App.getDownloader().addAsyncDownload(url);
            Start.waitFor(() -> answers.contains(200)); // within a minute: before the entry is stale
        } finally {
            // Deleted in finally so the site is unchanged for later tests.
            late.delete();
        }
    }

    @Test
    public void aLocaleChangeGivesTheStringsOfTheNewLanguage() throws Exception {
        // a downloaded bundle, unzipped as UpgradeCheck does, with containers for two languages,
        // French with its own strings
        String container = BoltBundle.getLocalBundleContainerPathForVersion(2);
        // The configuration bundle fetched for version 1 is unpacked into version 2's container,
        // giving a full bundle to add language folders to.
        assertTrue(ZipUtils.unzip(App.getDownloader().syncResponse(App.getConfigurationUrlForVersion(1)).body().byteStream(), container));
        Path bundle = Paths.get(container, "bundle");
        Files.createDirectories(bundle.resolve("en-us"));
        // en-us is only a folder, while fr-fr gets a strings.xml holding help_screens_next.
        Files.createDirectories(bundle.resolve("fr-fr"));
        Files.write(bundle.resolve("fr-fr/strings.xml"), "<resources><string name=\"help_screens_next\">Suivant</string></resources>".getBytes(StandardCharsets.UTF_8));
        BoltBundle.activeBundle = new BoltBundle(2); // as at a start with that bundle active
        // App's own receiver listens on the first test's application
        java.lang.reflect.Field receiver = App.class.getDeclaredField("languageChangeReceiver");
        receiver.setAccessible(true);
        app.registerReceiver((BroadcastReceiver) receiver.get(App.INSTANCE), new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        // Kept so the JVM default locale can be put back in finally.
        Locale locale = Locale.getDefault();
        try {
            // The qualifiers set the configuration's locale, and the broadcast then makes the
            // receiver load strings for it.
            RuntimeEnvironment.setQualifiers("fr-rFR");
            app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Suivant", StringUtils.getLocalisableString(R.string.help_screens_next));
            // French of another region gets the French container too
            RuntimeEnvironment.setQualifiers("fr-rCA");
            app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Suivant", StringUtils.getLocalisableString(R.string.help_screens_next));

            // its theme on a Turkish device: named colours, dark text on a yellow toolbar, the
            // unset marker for a product's colour; and a photo past its first kilobyte
            Path theme = bundle.resolve("theme.json");
            Files.write(theme, new String(Files.readAllBytes(theme), StandardCharsets.UTF_8)
                    .replace("\"settings_toolbar_backgroundColour\": \"#FFFFFF\"", "\"settings_toolbar_backgroundColour\": \"yellow\"")
                    .replace("\"settings_list_row_backgroundColour\": \"#FFFFFF\"", "\"settings_list_row_backgroundColour\": \"white\"")
                    .replaceFirst("\"news_monthly\": \"#FFFFFF\"", "\"news_monthly\": \"#010101\"").getBytes(StandardCharsets.UTF_8));
            // A 64 by 64 image of seeded random pixels barely compresses, so the PNG is well over
            // a kilobyte and identical on every run.
            BufferedImage photo = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Random noise = new Random(1);
            for (int x = 0; x < 64; x++)
                for (int y = 0; y < 64; y++)
                    photo.setRGB(x, y, noise.nextInt());
            ImageIO.write(photo, "png", bundle.resolve("images/photo.png").toFile());
            Locale.setDefault(new Locale("tr", "TR"));
            BoltTheme read = new BoltTheme(new BoltBundle(2));
            assertEquals(Color.BLACK, read.getSettings_toolbar_textColour());
            assertEquals(0x000000, read.getSubscribe_subscribe_background_colour("news_monthly"));
            assertNotNull(new BoltBundle(2).getImageDrawable("images/photo.png").getBitmap());
        } finally {
            // Restores the locale, the English qualifiers and bundle 0, then broadcasts so the
            // app's strings follow; the assert after the block checks the English string is back.
            Locale.setDefault(locale);
            RuntimeEnvironment.setQualifiers("en-rUS");
            BoltBundle.activeBundle = new BoltBundle(0);
            app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Next", StringUtils.getLocalisableString(R.string.help_screens_next));
    }

    @Test
    public void backInTheForegroundTheAppFetchesTheNewConfigurationBundle() throws Exception {
        Session session = new Session(app, App.getBroadcastManager()); // App's own watches the first test's application
        long id = session.getSessionId();
        ActivityController<AppCompatActivity> activity = Robolectric.buildActivity(AppCompatActivity.class).setup();
        later(3);
        assertFalse("the first foreground is not reported", heard.contains("ApplicationForegrounded"));
        // A pause followed by a resume, each with 3 s of looper time after it, is how a return to
        // the foreground is made here.
        activity.pause();
        later(3);
        activity.resume();
        later(3);
        assertTrue(heard.contains("ApplicationForegrounded"));
        // A few seconds in the background keep the same session.
        assertEquals(id, session.getSessionId());
        try {
            // Gives the update check 15 s of looper time to run after the return.
            later(15);
            // the first check may read a stale copy of the properties while it revalidates them;
            // the next time in the foreground reads the new one
            waitFor(() -> App.activeConfigurationVersion() == 1, () -> {
                activity.pause();
                later(3);
                activity.resume();
                later(15);
            });
            assertEquals("used from the next start", 0, BoltBundle.activeBundle.version);
            // The new bundle is unpacked into version 1's container and passes validation, while
            // bundle 0 stays active.
            assertTrue(new File(BoltBundle.getLocalBundleContainerPathForVersion(1), "bundle/config.json").isFile());
            assertTrue(new BoltBundle(1).validate());
        } finally {
            // Resets the version so later tests keep using bundle 0.
            App.setActiveConfigurationVersion(0);
        }
    }

    @Test
    public void deepLinksOpenTheirScreens() throws Exception {
        AppCompatActivity from = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Each row pairs a link with what follow gives for it, newest start first:
        // /t/settings/about starts TabContainerActivity and then SettingsContentActivity on top,
        // so the settings screen is listed first.
        String[][] routes = {
                {"/t/news/world", "[.ui.TabContainerActivity]"},
                {"/t/settings/about", "[.ui.SettingsContentActivity https://localhost/about.html, .ui.TabContainerActivity]"},
                {"/t/settings/account", "[.ui.LoginActivity, .ui.TabContainerActivity]"},
                {"/t/settings/edittimelines", "[.ui.EditTimelinesActivity, .ui.TabContainerActivity]"},
                {"/c/signin", "[.ui.LoginActivity]"},
                {"/c/onboarding", "[.ui.OnboardingActivity]"},
                {"/feeds/top/s1.html", "[.ui.ContentActivity https://localhost/feeds/top/s1.html /Deeplink]"},
                // nothing to open: the timeline page, an unknown tab or screen, a forced-external
                // file, subscribe without store products, a page of the local proxy
                {"/", "null"}, {"/bolt_timeline.html", "null"}, {"/t/sport", "null"}, {"/c/nothing", "null"},
                {"/files/report.pdf", "null"}, {"/c/subscribe", "null"}, {App.getNoxyBaseUrl() + "/feeds/top/s1.html", "null"}};
        // The link is the failure message, naming the row that broke.
        for (String[] route : routes)
            assertEquals(route[0], route[1], String.valueOf(follow(from, route[0])));
        // The /t links store their tab and feed choice, so the last ones (world in news and the
        // settings tab) remain after the loop.
        assertEquals("world", App.getSharedPreferences().getString("TGF_SELECTED_FEEDID_news", null));
        assertEquals("settings", App.getSharedPreferences().getString("TCSA_SELECTED_TAB_NAME", null));

        // One store product makes /c/subscribe openable; the store reload lets the app read it.
        BillingClient.skuDetails.add(new SkuDetails("{\"productId\":\"news_monthly\",\"price\":\"£4.99\"}"));
        try {
            storeReload();
            assertEquals("[.ui.SubscribeActivity]", String.valueOf(follow(from, "/c/subscribe")));
        } finally {
            // Cleared and reloaded in finally so later tests again see a store without products.
            BillingClient.skuDetails.clear();
            storeReload();
        }
        // other sites go to the browser, forced-external files through a chooser
        installViewer("com.example.browser", "https");
        // With a browser installed, the outside site goes out as a VIEW intent, while the PDF goes
        // through a chooser.
        assertEquals("[android.intent.action.VIEW https://example.com/x]", String.valueOf(follow(from, "https://example.com/x")));
        assertEquals("[android.intent.action.CHOOSER]", String.valueOf(follow(from, "https://example.com/report.pdf")));
    }

    @Test
    public void signingInAndOutRebuildsTheTimelines() throws Exception {
        // Kept to detect the rebuild after login, seen as a new top Timeline object.
        Timeline before = App.getTimelineByFeedId("top");
        Map<String, String> form = new HashMap<>();
        form.put("email", "reader@example.com");
        form.put("password", "secret");
        App.getAuth().login(form);
        try {
            waitFor(() -> App.getTimelineByFeedId("top") != before, null);
            // The third top article, locked before, is unlocked once signed in.
            assertFalse(App.getTimelineByFeedId("top").getArticles().get(2).isLocked());
        } finally {
            // Logout runs in finally so a failed check never leaves later tests signed in.
            Timeline signedIn = App.getTimelineByFeedId("top");
            App.getAuth().logout();
            waitFor(() -> App.getTimelineByFeedId("top") != signedIn, null);
        }
        assertTrue(App.getTimelineByFeedId("top").getArticles().get(2).isLocked());
    }

    @Test
    public void theLauncherEndsAtTheScreenOfALinkOrAPush() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/feeds/world/w2.html"));
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, view).setup().get();
        // Peeked before started() drains the queue: the newest start is the ContentActivity, which
        // is built from this same intent below.
        Intent article = shadowOf(app).peekNextStartedActivity();
        assertEquals(Arrays.asList(".ui.ContentActivity https://localhost/feeds/world/w2.html /Deeplink", ".ui.TabContainerActivity"), started());
        // The launcher stays open after passing the link on.
        assertFalse(launcher.isFinishing());
        ViewPager pager = Robolectric.buildActivity(ContentActivity.class, article).setup().get().findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter() != null, null);
        assertTrue(pager.getAdapter() instanceof ArticleContentPagerAdapter);
        // Page 1 of the pager, since w2 is the second story of the world feed.
        assertEquals("w2 in its feed", 1, pager.getCurrentItem());

        // a page that is no story is shown as it is, through the local proxy
        Intent link = new Intent(app, ContentActivity.class).putExtra(ContentActivity.DEEP_LINK, "https://localhost/more.html").putExtra(ContentActivity.SOURCE_SCREEN, "/Deeplink");
        ContentActivity page = Robolectric.buildActivity(ContentActivity.class, link).setup().get();
        waitFor(() -> ((ViewPager) page.findViewById(R.id.viewpager)).getAdapter() != null, null);
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = page.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.webview);
        assertEquals(App.getNoxyBaseUrl() + "/more.html", shadowOf(web).getLastLoadedUrl());

        // The saved feed choice is removed, so the url extra alone must select the world feed.
        App.getSharedPreferences().edit().remove("TGF_SELECTED_FEEDID_news").apply();
        Robolectric.buildActivity(LauncherActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("url", "https://localhost/t/news/world")).setup();
        // The TabContainerActivity the launcher started is built from its intent and idled so its
        // pager reaches the chosen page.
        TabContainerActivity tabs = Robolectric.buildActivity(TabContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the world feed", 1, ((ViewPager) tabs.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void theLocalProxyServesTheContentServerAndAnOfflinePage() throws Exception {
        // s1 is read online here, which also makes it the cached page read offline below.
        HttpURLConnection page = proxied("/feeds/top/s1.html");
        assertTrue(body(page).contains("<h1>Town opens new library</h1>"));
        assertEquals("text/html; charset=utf-8", page.getContentType());
        assertEquals("no-cache, no-store, must-revalidate", page.getHeaderField("Cache-Control"));
        assertEquals(404, proxied("/feeds/top/none.html").getResponseCode());
        assertEquals(200, proxied("/favicon.ico").getResponseCode());
        // an answer the server streams in chunks comes through whole
        assertEquals("s1", new JSONObject(body(proxied("/search/item/top/s1.json"))).getJSONArray("stories").getJSONObject(0).getString("id"));
        try (Socket socket = new Socket("localhost", new URL(App.getNoxyBaseUrl()).getPort())) {
            // A request line that is not HTTP still gets a 500 response before the connection
            // closes.
            socket.getOutputStream().write("NONSENSE\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            assertTrue(new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8).startsWith("HTTP/1.1 500 "));
        }

        ConnectivityManager connectivity = App.getContext().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // No active network makes the app treat itself as offline until the finally block puts the
        // old value back.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            // a page read before comes from the cache, one never read gets the offline page
            assertTrue(body(proxied("/feeds/top/s1.html")).contains("<h1>Town opens new library</h1>"));
            HttpURLConnection offline = proxied("/feeds/world/w1.html");
            // w1 was never read, so the proxy answers 503 with the localised not-online message.
            assertEquals(503, offline.getResponseCode());
            assertTrue(body(offline).contains(StringUtils.getLocalisableString(R.string.not_online_message)));
        } finally {
            shadowOf(connectivity).setActiveNetworkInfo(network);
        }
    }

    @Test
    public void theProviderOpensOnlyTheFilesShareHandedOut() throws Exception {
        // No app can view content URIs yet, so no files are handed out.
        assertTrue("no app to view it, nothing handed out", App.getLog().getExportUris().isEmpty());
        installViewer("com.example.mail", "content");
        // Installing a content viewer makes the log exportable; the first URI is the log file.
        Uri logs = App.getLog().getExportUris().get(0);
        // The provider is created under the URI's own authority so the resolver routes to it.
        Robolectric.buildContentProvider(AppProvider.class).create(logs.getAuthority());
        ContentResolver resolver = app.getContentResolver();
        // The URI's path is relative to the files folder.
        File shared = new File(App.getContext().getFilesDir(), logs.getPath());
        assertTrue(new String(Files.readAllBytes(shared.toPath()), StandardCharsets.UTF_8).contains("Bolt: 2.8.8"));
        // (left open: closing needs java.io opened to Robolectric)
        assertEquals(shared.length(), resolver.openFileDescriptor(logs, "r").getStatSize());
        assertEquals("text/plain", resolver.getType(logs));
        // A path that was never handed out gives null.
        assertNull(resolver.openFileDescriptor(Uri.parse("content://" + logs.getAuthority() + "/timelines/top.json"), "r"));
    }

    @Test
    public void theSandboxIsClearedOverTwoStartsAndThenLeftAlone() throws Exception {
        File files = app.getFilesDir();
        // An old data file, the log, a dex file and a cache file, one byte each.
        File old = new File(files, "old.json"), log = new File(files, "PugpigBolt.log"), dex = new File(files, "a.dex"), cached = new File(app.getCacheDir(), "old.tmp");
        for (File file : new File[] {old, log, dex, cached})
            Files.write(file.toPath(), new byte[1]);

        // First start: old.json and old.tmp leave their names, old.json stays under the reset
        // suffix, the log and dex are untouched, and a started marker records that the reset is
        // under way.
        newProcess();
        assertFalse(old.exists() || cached.exists());
        assertTrue(new File(files, "old.json.PugpigBoltSandboxReset").exists() && log.exists() && dex.exists());
        assertTrue(new File(files, "PugpigBoltSandboxReset.started").exists());

        File fresh = new File(files, "fresh.json");
        Files.write(fresh.toPath(), new byte[1]);
        // Second start: the renamed files are deleted and the started marker goes, and the done
        // marker may appear only later, hence the wait.
        newProcess();
        waitFor(() -> new File(files, "PugpigBoltSandboxReset.done").exists(), null);
        assertFalse(new File(files, "old.json.PugpigBoltSandboxReset").exists() || new File(app.getCacheDir(), "old.tmp.PugpigBoltSandboxReset").exists());
        assertFalse(new File(files, "PugpigBoltSandboxReset.started").exists());

        // Once done, a start leaves new files and the log alone.
        newProcess();
        assertTrue(fresh.exists() && log.exists());
    }

    /** SandboxReset as a process start runs it, on this test's application. */
    private void newProcess() throws Exception {
        // Clearing the singleton lets sharedInstance build a fresh one, as in a new process.
        java.lang.reflect.Field shared = SandboxReset.class.getDeclaredField("sharedInstance");
        shared.setAccessible(true);
        shared.set(null, null);
        SandboxReset.sharedInstance().onApplicationCreate(app);
    }

    @Test
    public void whenAFeedChangesARefreshTakesItAndLeavesTheOthers() throws Throwable {
        // a page of the feed open since before the timelines were rebuilt
        TimelineGroupFragment.setActiveFeedForGroup("news", "world");
        TabContainerActivity.setSelectedTabName("news");
        TabContainerActivity tabs = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The web view of the active page, made before the rebuild below.
        WebView page = ((TimelinePagerAdapter) ((ViewPager) tabs.findViewById(R.id.viewpager)).getAdapter()).activeFragment.getView().findViewById(R.id.timeline_webview);
        App.recreateTimelines();

        withSiteChange("feeds/world/feed.json", "Several towns prepare for floods.", "Towns prepare for floods.", () -> {
            // Top's articles as text, to show the refresh leaves that feed as it was.
            String top = App.getTimelineByFeedId("top").getArticles().toString();
            // Each retry starts another refresh until world is reported changed and top unchanged.
            waitFor(() -> heard.contains("TimelineUpdated world true") && heard.contains("TimelineUpdated top false"), App::asyncRefreshTimelines);
            assertEquals("Towns prepare for floods.", App.getTimelineByFeedId("world").getArticles().get(0).getDescription());
            assertEquals(top, App.getTimelineByFeedId("top").getArticles().toString());
            // Finishing the page load makes it receive feed data by JavaScript, and the new
            // description shows the old page got the new feed.
            shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
            assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("Towns prepare for floods."));
        });
    }

    /**
     * A concrete subclass so Robolectric can build the base activity and run its check.
     */
    public static class PlayServicesActivity extends GooglePlayServicesUpdateBaseActivity { }

    @Test
    public void withoutPlayServicesTheSecurityCheckFallsBackToTls12() throws Exception {
        Robolectric.buildActivity(PlayServicesActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The check reports its end by broadcast.
        assertTrue(heard.contains("SecurityChecked"));
        assertTrue(App.getSecurity().getSslSocketFactory() instanceof DeprecatedTLSSocketFactory);
        try (SSLSocket socket = (SSLSocket) App.getSecurity().getSslSocketFactory().createSocket("localhost", 443)) {
            // A socket made by the fallback factory lists TLSv1.2 among its enabled protocols.
            assertTrue(Arrays.asList(socket.getEnabledProtocols()).contains("TLSv1.2"));
        }
    }
}
