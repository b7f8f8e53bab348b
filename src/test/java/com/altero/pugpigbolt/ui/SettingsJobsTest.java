/*
 * Drives the settings tab of TabContainerActivity in the started app, with the screens it opens:
 * the menu list and its cells, sign-in state, web settings pages and their bridge, feed editing,
 * the hidden custom settings, onboarding, subscription products, the update nag and the log
 * e-mail. Helpers open the tab, find a row by the start of its text, and tap it. After a tap they
 * collect the started activity, then pause and resume so the list accepts taps again. Most tests
 * change shared app state and restore it in finally, so later tests see the launched app
 * unchanged: config JSON, stored defaults, billing lists, a served file or the sign-in.
 */
package com.altero.pugpigbolt.ui;

import static com.altero.pugpigbolt.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.altero.pugpig.net.auth.GoogleSubscriptionAuthorisation;
import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.Start;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.android.AppProvider;
import com.altero.pugpigbolt.net.Auth;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.domain.Session;
import com.altero.pugpigbolt.domain.UpgradeCheck;
import com.altero.pugpigbolt.net.Downloader;
import com.altero.pugpigbolt.ui.fragment.SettingsFragment;
import com.altero.pugpigbolt.ui.webview.PugpigBridgeService;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * The settings tab and the screens it leads to, onboarding, the subscribe screen, the version nag
 * and the log e-mail, through the running app against the content server and billing stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SettingsJobsTest {

    @Before
    public void startApp() throws Exception {
        // Launch happens once per sandbox, and the ready app is reused after that.
        if (!App.isReady())
            Start.launch();
    }

    /**
     * Runs everything posted to the main looper that is due now.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** The first screen with the settings tab chosen. */
    private static ActivityController<TabContainerActivity> openSettings() {
        ActivityController<TabContainerActivity> controller = Robolectric.buildActivity(TabContainerActivity.class).setup();
        BottomNavigationView bar = controller.get().findViewById(R.id.navigationbar);
        // The third item of the bottom bar is taken to be the settings tab, and idling lets its
        // fragment build the list.
        bar.setSelectedItemId(bar.getMenu().getItem(2).getItemId());
        idle();
        return controller;
    }

    /** The row of the settings list with a text starting with the given one. */
    private static View cell(ActivityController<TabContainerActivity> settings, String text) {
        ViewGroup list = settings.get().findViewById(R.id.settings_container);
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row may be an ordinary, banner or text-size cell, so each kind's title view, and
            // the detail view, is tried.
            for (int id : new int[] { R.id.settings_cell_title, R.id.settings_cell_detail, R.id.settings_bannercell_title, R.id.settings_textresize_title }) {
                TextView view = list.getChildAt(i).findViewById(id);
                // A prefix match lets a caller ignore the rest of a label.
                if (view != null && view.getText().toString().startsWith(text))
                    return list.getChildAt(i);
            }
        }
        // Null while no row matches, which the waitFor loops rely on.
        return null;
    }

    private static String text(View view, int id) { return ((TextView) view.findViewById(id)).getText().toString(); }

    /** Taps the view and returns the screen it opens, then lets the list open screens again. */
    private static Intent tap(ActivityController<TabContainerActivity> settings, View view) {
        view.performClick();
        idle();
        Intent started = shadowOf(settings.get()).getNextStartedActivity();
        // Pausing and resuming resets the list's guard against opening several screens; without
        // it, the next tap in the same test would start nothing.
        settings.pause().resume();
        return started;
    }

    private static String screen(Intent intent) { return intent.getComponent().getClassName(); }

    @Test
    public void settingsListsTheMenuAndEachCellDoesItsJob() {
        ActivityController<TabContainerActivity> settings = openSettings();
        ViewGroup list = settings.get().findViewById(R.id.settings_container);
        assertEquals("General", text(list.getChildAt(0), R.id.settings_sectioncell_title));
        // heading, banner, account + store (hidden: no products), saved, edit, text size, about,
        // help centre, requests, version
        assertEquals(11, list.getChildCount());

        View banner = cell(settings, "Welcome");
        assertEquals("Sign in to read every story", text(banner, R.id.settings_bannercell_subtitle));
        assertNotNull(((ImageView) banner.findViewById(R.id.settings_bannercell_image)).getDrawable());
        // While signed out, both the banner's button and the account cell lead to sign-in.
        assertEquals(LoginActivity.class.getName(), screen(tap(settings, banner.findViewById(R.id.settings_bannercell_actionbutton))));
        assertEquals(LoginActivity.class.getName(), screen(tap(settings, cell(settings, "Sign in"))));
        assertEquals(SavedTimelineActivity.class.getName(), screen(tap(settings, cell(settings, "Saved stories"))));
        assertEquals(EditTimelinesActivity.class.getName(), screen(tap(settings, cell(settings, "Edit timelines"))));
        Intent about = tap(settings, cell(settings, "About"));
        assertEquals(SettingsContentActivity.class.getName(), screen(about));
        // Web cells open SettingsContentActivity with the page URL as data and the menu item's
        // name as the key.
        assertEquals("https://localhost/about.html", about.getDataString());
        assertEquals("about", about.getStringExtra(SettingsContentActivity.SETTINGS_KEY));
        assertEquals("https://localhost/help.html", tap(settings, cell(settings, "Help centre")).getDataString());
        // My requests is told apart only by its key.
        assertEquals("tickets", tap(settings, cell(settings, "My requests")).getStringExtra(SettingsContentActivity.SETTINGS_KEY));

        SeekBar textSize = cell(settings, "Text size").findViewById(R.id.settings_textresize_selector);
        // The slider has four steps, 0 to 3. Step 1 is the default, and step 3 gives a factor of
        // 1.5.
        assertEquals(3, textSize.getMax());
        assertEquals(1, textSize.getProgress());
        textSize.setProgress(3);
        assertEquals(1.5, App.activeFontSize(), 0.001);
        // Put back to the default step, so later tests read at size 1.0.
        textSize.setProgress(1);

        // a double tap opens one screen
        cell(settings, "Saved stories").performClick();
        cell(settings, "Saved stories").performClick();
        assertNotNull(shadowOf(settings.get()).getNextStartedActivity());
        // The second click was dropped by the guard, so only one screen was started.
        assertNull(shadowOf(settings.get()).getNextStartedActivity());
        settings.pause().resume();

        // five taps on the version within 3 s open the hidden settings, four don't
        View version = cell(settings, "Version 1.3");
        // Four taps stay below the five needed, so nothing opens. tap then adds the fifth within
        // the 3 s.
        for (int i = 0; i < 4; i++)
            version.performClick();
        assertNull(shadowOf(settings.get()).getNextStartedActivity());
        assertEquals(CustomSettingsActivity.class.getName(), screen(tap(settings, version)));
    }

    @Test
    public void aSecondSettingsGroupGetsItsOwnHeading() throws Exception {
        // parameters is the live config object, so a new menu changes the next list that is
        // opened. The old array goes back in finally.
        JSONObject parameters = App.getConfig().tab("settings").parameters;
        JSONArray menu = parameters.getJSONArray("menu");
        parameters.put("menu", new JSONArray()
                .put(new JSONObject("{type:'saved_timeline', name:'saved', groupname:'general'}"))
                .put(new JSONObject("{type:'web', name:'about', groupname:'about'}"))
                .put(new JSONObject("{type:'version', name:'version', groupname:'about'}")));
        try {
            ViewGroup list = openSettings().get().findViewById(R.id.settings_container);
            // Heading, saved, heading line, about, version: each new groupname adds a heading row.
            assertEquals(5, list.getChildCount());
            // no settings_section_about text: that heading is only a line
            assertEquals("section_cell_heading", list.getChildAt(2).getTag());
            assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.settings_sectioncell_title).getVisibility());

            // a menu of one item: its heading and its cell
            parameters.put("menu", new JSONArray().put(new JSONObject("{type:'version', name:'version', groupname:'about'}")));
            // A single item still gets a heading row, giving two children.
            assertEquals(2, ((ViewGroup) openSettings().get().findViewById(R.id.settings_container)).getChildCount());
        } finally {
            parameters.put("menu", menu);
        }
    }

    @Test
    public void aSignedInReaderSeesTheirNameAndCanSignOut() throws Exception {
        ActivityController<TabContainerActivity> settings = openSettings();
        Map<String, String> form = new HashMap<>();
        form.put("email", "reader@example.com");
        form.put("password", "secret");
        App.getAuth().login(form);
        try {
            // Login completes asynchronously, so the test waits for the list to show the signed-in
            // cell.
            waitFor(() -> cell(settings, "Sign out") != null);
            // the banner subtitle comes from the reader's "name"; the cells follow the sign-in
            assertEquals("Rita Reader", text(cell(settings, "Welcome"), R.id.settings_bannercell_subtitle));
            View account = cell(settings, "Sign out");
            assertEquals("Your subscription is active.", text(account, R.id.settings_cell_detail));
            // Tapping the sign-out cell opens no screen, only a dialog.
            assertNull(tap(settings, account));
            assertNotNull(ShadowDialog.getLatestDialog());
            // A bridge built outside any page reads the same app-wide sign-in, so it reports
            // active along with the user info.
            JSONObject status = new JSONObject(new PugpigBridgeService().authorisationStatus());
            assertEquals("active", status.getString("state"));
            assertEquals("Rita Reader", status.getJSONObject("userInfo").getString("name"));
            assertEquals("Rita Reader", new JSONObject(new PugpigBridgeService().userInfo()).getString("name"));
        } finally {
            // Logging out here keeps later tests signed out, which the bridge checks elsewhere
            // expect.
            App.getAuth().logout();
            idle();
        }
        assertNotNull(cell(settings, "Sign in"));
    }

    @Test
    public void settingsPageLoadsWithTheBridgeOnlyForTheAppsOwnHosts() throws Exception {
        // intentForField builds the same intent that the about cell starts.
        Intent intent = SettingsFragment.intentForField("about", "web", RuntimeEnvironment.getApplication());
        SettingsContentActivity page = Robolectric.buildActivity(SettingsContentActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals("https://localhost/about.html", shadowOf(web).getLastLoadedUrl());
        PugpigBridgeService bridge = (PugpigBridgeService) shadowOf(web).getJavascriptInterface("pugpigBridgeService");
        assertEquals("inactive", new JSONObject(bridge.authorisationStatus()).getString("state"));
        // While signed out, userInfo is an empty string, not JSON.
        assertEquals("", bridge.userInfo());
        // links go through the app's link routing
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://localhost/c/onboarding"));
        assertEquals(OnboardingActivity.class.getName(), screen(shadowOf(page).getNextStartedActivity()));

        Intent outside = new Intent(RuntimeEnvironment.getApplication(), SettingsContentActivity.class).setData(Uri.parse("https://example.org/terms"));
        WebView other = Robolectric.buildActivity(SettingsContentActivity.class, outside).setup().get().findViewById(R.id.webview);
        // A page on another host gets no bridge.
        assertNull(shadowOf(other).getJavascriptInterface("pugpigBridgeService"));
    }

    private static void layout(View view) {
        // Measures at exactly 480 px wide and at most 800 px high, then lays out at the measured
        // height, so the RecyclerView binds its rows with real sizes for the touch positions.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 480, view.getMeasuredHeight());
    }

    @Test
    public void editTimelinesReordersAndDisablesFeedsButKeepsOne() {
        ActivityController<EditTimelinesActivity> controller = Robolectric.buildActivity(EditTimelinesActivity.class).setup();
        ViewGroup container = controller.get().findViewById(R.id.edit_timelines_container);
        assertEquals("News", ((TextView) container.getChildAt(0)).getText().toString());
        RecyclerView rows = (RecyclerView) container.getChildAt(1);
        layout(rows);
        CheckedTextView top = (CheckedTextView) rows.getChildAt(0);
        CheckedTextView world = (CheckedTextView) rows.getChildAt(1);
        assertEquals("Top stories", top.getText().toString());
        assertTrue(top.isChecked() && world.isChecked());
        world.performClick();
        assertFalse(world.isChecked());
        top.performClick();     // the last ticked feed stays ticked
        assertTrue(top.isChecked());

        // long-press the first row and drag it below the second
        float y = top.getHeight() / 2f;
        // All events share downTime t, and the drag starts at the vertical middle of the first
        // row.
        long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Holding for 1 s of looper time passes the long-press timeout, which starts the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Laid out again so the row positions are current before moving.
        layout(rows);
        // Moves in steps of 0.2, 0.8 and 1.3 row heights, so the drag passes the second row and
        // the two swap.
        for (float dy : new float[] { 0.2f, 0.8f, 1.3f })
            rows.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 10, y + top.getHeight() * dy, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y + top.getHeight() * 1.3f, 0));
        idle();
        // Pausing and stopping makes the screen store the order and the ticks in UserDefaults.
        controller.pause().stop();

        UserDefaults defaults = new UserDefaults();
        try {
            // Stored per tab: the ids in the new order, and Y/N flags in that same order, so world
            // moved first and is disabled.
            assertEquals(Arrays.asList("world", "top"), defaults.stringsForKey("feeds_ids_news"));
            assertEquals(Arrays.asList("N", "Y"), defaults.stringsForKey("feeds_enabled_news"));
            List<String> active = new ArrayList<>();
            for (FeedReference feed : App.getActiveFeeds("news"))
                active.add(feed.identifier);
            // Only enabled feeds are active.
            assertEquals(Arrays.asList("top"), active);
        } finally {
            defaults.remove("feeds_ids_news");
            defaults.remove("feeds_enabled_news");
            defaults.synchronize();
            // With the keys removed, the timelines are rebuilt so other tests get the default
            // feeds.
            App.recreateTimelines();
        }
    }

    @Test
    public void customSettingsSwitchModeAndClearTheCache() throws Exception {
        CustomSettingsActivity custom = Robolectric.buildActivity(CustomSettingsActivity.class).setup().get();
        CompoundButton mode = custom.findViewById(R.id.configuration_mode);
        assertFalse(mode.isChecked());
        mode.performClick();
        // Each click toggles configuration mode app-wide, so two clicks leave it off.
        assertTrue(App.isConfigurationModeActive());
        mode.performClick();
        assertFalse(App.isConfigurationModeActive());

        // the one cache, counted once: its entries' files
        Field client = Downloader.class.getDeclaredField("asyncClient");
        client.setAccessible(true);
        long stored = 0;
        for (File file : ((OkHttpClient) client.get(App.getDownloader())).cache().directory().listFiles())
            stored += file.getName().matches(".+\\.[01]") ? file.length() : 0;
        assertEquals(stored, App.getDownloader().getCacheSize());

        custom.findViewById(R.id.clear_cache).performClick();
        assertEquals(0, App.getDownloader().getCacheSize());
        // The label is updated right after clearing.
        assertEquals("Cache size: 0 MB", text(custom.getWindow().getDecorView(), R.id.cache_size));
    }

    /** The onboarding page of a help screen. */
    private static View page(OnboardingActivity onboarding, String name) {
        for (Fragment fragment : onboarding.getSupportFragmentManager().getFragments()) {
            // Each fragment carries its page name as the NAME argument.
            if (name.equals(fragment.getArguments().getString("NAME")))
                return fragment.getView();
        }
        return null;
    }

    @Test
    public void onboardingPagesOnAndItsActionOpensTheLink() {
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        View welcome = page(onboarding, "welcome");
        assertEquals("Welcome", text(welcome, R.id.onboarding_title));
        assertNotNull(((ImageView) welcome.findViewById(R.id.onboarding_image)).getDrawable());
        // The first page has no action, so that button is invisible, but the page can be skipped.
        assertEquals(View.INVISIBLE, welcome.findViewById(R.id.onboarding_actionbutton).getVisibility());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.onboarding_skipbutton).getVisibility());

        welcome.findViewById(R.id.onboarding_nextbutton).performClick();
        idle();
        View signin = page(onboarding, "signin");
        assertEquals("Sign in", text(signin, R.id.onboarding_actionbutton));
        assertEquals("Done", text(signin, R.id.onboarding_nextbutton));
        // On the last page the next button reads Done and skip is hidden.
        assertEquals(View.INVISIBLE, signin.findViewById(R.id.onboarding_skipbutton).getVisibility());

        onboarding.onBackPressed();     // back to the first page, not out
        assertFalse(onboarding.isFinishing());
        // Paging forward again reuses the same page views.
        welcome.findViewById(R.id.onboarding_nextbutton).performClick();
        signin.findViewById(R.id.onboarding_actionbutton).performClick();
        // The action both finishes onboarding and starts sign-in.
        assertTrue(onboarding.isFinishing());
        assertEquals(LoginActivity.class.getName(), screen(shadowOf(onboarding).getNextStartedActivity()));
        // The shown flag is stored in UserDefaults.
        assertTrue(new UserDefaults().boolForKey("BoltShownOnboarding"));
    }

    @Test
    public void subscribeListsTheStoresProductsAndBuysNothing() throws Exception {
        ActivityController<TabContainerActivity> settings = openSettings();
        // BillingClient.skuDetails is a static list that store queries are answered from. It is
        // filled after the tab opens, so the products can only arrive through the foreground
        // refresh.
        BillingClient.skuDetails.add(new SkuDetails("{\"productId\":\"news_monthly\",\"title\":\"Monthly\",\"description\":\"Every story\",\"price\":\"£4.99\",\"subscriptionPeriod\":\"P1M\"}"));
        BillingClient.skuDetails.add(new SkuDetails("{\"productId\":\"news_yearly\",\"title\":\"Yearly\",\"description\":\"Every story\",\"price\":\"£49.99\",\"subscriptionPeriod\":\"P1Y\"}"));
        try {
            // The foreground broadcast makes the app query the store, and Subscribe appears once
            // products are known.
            AppBroadcastReceiver.sendBroadcast(App.getBroadcastManager(), AppBroadcastReceiver.Action.ApplicationForegrounded, null);
            waitFor(() -> cell(settings, "Subscribe") != null);
            SubscribeActivity subscribe = Robolectric.buildActivity(SubscribeActivity.class, tap(settings, cell(settings, "Subscribe"))).setup().get();
            ViewGroup options = subscribe.findViewById(R.id.subscribe_options);
            assertEquals(2, options.getChildCount());
            View monthly = options.getChildAt(0);
            assertEquals("Monthly", text(monthly, R.id.subscribe_option_title));
            // P1M becomes the small print Renews every month, and P1Y gives the button label
            // Subscribe yearly.
            assertEquals("Renews every month", text(monthly, R.id.subscribe_option_smallprint));
            assertEquals("Subscribe yearly", text(options.getChildAt(1), R.id.subscribe_option_button));

            monthly.findViewById(R.id.subscribe_option_button).performClick();
            idle();
            // Choosing a product closes the screen. No purchase completes, so the reader stays
            // unauthorised.
            assertTrue(subscribe.isFinishing());
            assertFalse(App.getAuth().isAuthorised());
        } finally {
            // the store keeps the products it has heard of; later tests expect it without any
            BillingClient.skuDetails.clear();
            // The Google store object inside Auth is private, so its cached subscriptions are
            // cleared reflectively.
            Field store = Auth.class.getDeclaredField("googleStore");
            store.setAccessible(true);
            ((GoogleSubscriptionAuthorisation) store.get(App.getAuth())).availableSubscriptions.clear();
        }
    }

    /** Runs a properties check as coming back to the foreground does, and waits for its answer. */
    private static void checkProperties() throws InterruptedException {
        // Schedules the same check that the app runs on coming back to the foreground.
        UpgradeCheck.schedulePropertiesUpdate();
        // 16 s of looper time lets the scheduled check run. The sleep gives its network reply time
        // on another thread, and the last idle delivers the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        Thread.sleep(1000);
        idle();
    }

    @Test
    public void anOldVersionGetsTheUpdateNagOnTheScreenInFront() throws Exception {
        // The served properties file is overwritten in place and restored in finally, since the
        // local server reads it from disk.
        File properties = new File("stubs/content/www/bolt_properties.json");
        byte[] served = Files.readAllBytes(properties.toPath());
        // A minimum build of 2.0 is above this app's version, so the nag is due.
        Files.write(properties.toPath(), "{\"active_version\": 0, \"min_supported_build_versions\": {\"min_build_version_googleplay\": \"2.0\"}}".getBytes(StandardCharsets.UTF_8));
        try {
            new Session(RuntimeEnvironment.getApplication(), App.getBroadcastManager()); // App's own watches the first test's application
            ActivityController<TabContainerActivity> settings = openSettings();
            // a stale copy of the properties may be read first, while it is revalidated
            for (int i = 0; ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing(); i++) {
                // Gives up after 80 rounds instead of hanging.
                assertTrue("no nag", i < 80);
                checkProperties();
            }
            Dialog nag = ShadowDialog.getLatestDialog();
            // Dismissed so that a later check could show a new one.
            nag.dismiss();

            // with no screen in front it is not shown
            settings.pause();
            checkProperties();
            // The latest dialog is still the old one, so the paused screen got no nag.
            assertSame(nag, ShadowDialog.getLatestDialog());
        } finally {
            Files.write(properties.toPath(), served);
        }
    }

    @Test
    public void versionInfoSharesTheLogsByEmail() throws Exception {
        ActivityController<TabContainerActivity> settings = openSettings();
        cell(settings, "Version 1.3").performLongClick();
        idle();
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message begins with the package name and then the version line.
        assertTrue(text(info.getWindow().getDecorView(), android.R.id.message).startsWith("com.example.newsreader\nVersion: 1.3 (1582053746) (release)"));
        NotificationManager notifications = (NotificationManager) settings.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification with id 1111 is posted along with the dialog.
        assertNotNull(shadowOf(notifications).getNotification(1111));
        info.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // With no app resolving a mailto send, a toast says so and nothing is started.
        assertEquals("No e-mail app is available to send the logs.", ShadowToast.getTextOfLatestToast());

        // with a mail app that can also view text, the logs go as an attachment it may read
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(mail);
        IntentFilter send = new IntentFilter(Intent.ACTION_SENDTO);
        send.addDataScheme("mailto");
        // The mail activity has to handle SENDTO with mailto for the app to find it.
        packages.addIntentFilterForActivity(mail, send);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW, "text/plain");
        view.addDataScheme("content");
        // It also has to view text/plain content URIs, which is how the log attachment is shared.
        packages.addIntentFilterForActivity(mail, view);
        cell(settings, "Version 1.3").performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent sent = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("support@example.com", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The attached content URI opens through AppProvider to a non-empty file.
        assertTrue(new AppProvider().openFile(sent.getParcelableExtra(Intent.EXTRA_STREAM), "r").getStatSize() > 0);
    }
}
