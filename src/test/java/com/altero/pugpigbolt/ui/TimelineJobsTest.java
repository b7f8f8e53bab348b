/*
 * Robolectric tests that drive the tab container through its bottom navigation, the News group's
 * feed pages, the saved stories screen and the web tab, checking what each screen shows and what
 * it sends to or receives from its page. Each test builds a fresh container, and the helpers below
 * share it. They tap tabs, end page loads by hand and advance the paused main looper, because
 * posted work and timers run only when the looper is advanced. Bridge calls go through the object
 * registered as "bridge", and checks read the last script the page was sent. App state such as the
 * saved timeline and the selected tab name carries over between tests, so later checks allow for
 * what earlier ones left behind.
 */
package com.altero.pugpigbolt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.Start;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.io.TextStore;
import com.altero.pugpigbolt.ui.adapter.TimelinePagerAdapter;
import com.altero.pugpigbolt.ui.fragment.SavedTimelineFragment;
import com.altero.pugpigbolt.ui.fragment.SettingsFragment;
import com.altero.pugpigbolt.ui.fragment.TimelineFragment;
import com.altero.pugpigbolt.ui.fragment.TimelineGroupFragment;
import com.altero.pugpigbolt.ui.fragment.WebViewFragment;
import com.altero.pugpigbolt.ui.webview.TimelineBridge;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The timeline jobs through the running app: the tab container, the timeline group and its feed
 * pages with the calls their page makes on the bridge, the saved stories and the web tab. Page
 * scripts do not run under Robolectric, so the tests finish the page load and call the bridge as
 * the page would.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TimelineJobsTest {

    /**
     * The container under test, rebuilt before every test and again inside the first test when a
     * fresh container must read the saved tab; every helper reads views and fragments through it.
     */
    private TabContainerActivity tabs;

    @Before
    public void startApp() throws Exception {
        // Start.launch runs only while App reports it is not ready, so a test never launches the
        // app over one that is already running.
        if (!App.isReady())
            Start.launch();
        // setup() takes the activity through create, start and resume, so the navigation bar and
        // content view exist before the first tap.
        tabs = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
    }

    /**
     * Moves the main looper clock ahead by this many seconds and runs whatever falls due; idle(0)
     * runs only work already posted, such as fragment transactions, while idle(15) is long enough
     * for the timeline watchdog to fire.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Taps the bottom-navigation tab with this label and returns the fragment it shows. */
    private Fragment tap(String label) {
        BottomNavigationView bar = tabs.findViewById(R.id.navigationbar);
        Menu menu = bar.getMenu();
        // Selects every item whose title matches, so with duplicate titles the last one wins; with
        // no match nothing changes and the current fragment is returned, and selecting the current
        // item again is how re-taps are made.
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getTitle().toString().equals(label))
                bar.setSelectedItemId(menu.getItem(i).getItemId());
        // The tab switch commits its fragment through posted work, so without this the lookup
        // below would still find the old fragment.
        idle(0);
        return tabs.getSupportFragmentManager().findFragmentById(R.id.contentview);
    }

    /** The timeline page in this view, once its page has finished loading. */
    private static WebView loadedPage(View root) {
        WebView page = root.findViewById(R.id.timeline_webview);
        // WebView loads nothing under Robolectric, so the client's onPageFinished is called with
        // the last loaded URL to run what the fragment does when its page finishes.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        idle(0);
        return page;
    }

    /** The page of this feed in the News tab, once it has finished loading. */
    private WebView feedPage(String feedId) {
        View group = tap("News").getView();
        // indexOfFeedId turns the feed id into the tab position, so callers pass ids such as "top"
        // or "world", not titles or indexes.
        TimelinePagerAdapter feeds = (TimelinePagerAdapter) ((ViewPager) group.findViewById(R.id.viewpager)).getAdapter();
        ((TabLayout) group.findViewById(R.id.tabbar)).getTabAt(feeds.indexOfFeedId(feedId)).select();
        idle(0);
        // After the select and idle, activeFragment is the adapter's page for the chosen feed, and
        // its view holds the timeline WebView.
        return loadedPage(feeds.activeFragment.getView());
    }

    /**
     * The WebView's grandparent is the frame that also holds the loading indicator, error panel
     * and retry button, which the tests look up through it.
     */
    private static View frameOf(WebView page) { return (View) page.getParent().getParent(); }

    /**
     * This is the object the page script would call, so calling its methods stands in for the
     * page.
     */
    private static TimelineBridge bridge(WebView page) { return (TimelineBridge) shadowOf(page).getJavascriptInterface("bridge"); }

    /**
     * Only the most recent script is kept, so a check sees only the latest push; earlier pushes
     * are overwritten.
     */
    private static String sent(WebView page) { return shadowOf(page).getLastEvaluatedJavascript(); }

    /** The story wrapper the page is given for this story, as setStories hands it over. */
    private static JSONObject wrapper(String feedId, String storyId) throws Exception {
        // Parses the feed's whole timeline as a JSON array of wrappers, each holding an entry with
        // an id; a missing id fails the test here with the id as its message.
        JSONArray stories = new JSONArray(App.getTimelineByFeedId(feedId).getJSON());
        for (int i = 0; i < stories.length(); i++)
            if (stories.getJSONObject(i).getJSONObject("entry").getString("id").equals(storyId))
                return stories.getJSONObject(i);
        throw new AssertionError(storyId);
    }

    @Test
    public void eachTabOpensItsScreenAndReTapScrollsToTop() {
        Menu menu = ((BottomNavigationView) tabs.findViewById(R.id.navigationbar)).getMenu();
        // Four tabs are expected, News, Saved, Settings and More, and each must carry an icon.
        assertEquals(4, menu.size());
        for (int i = 0; i < menu.size(); i++)
            assertNotNull(menu.getItem(i).getIcon());
        assertTrue(tap("News") instanceof TimelineGroupFragment);
        assertTrue(tap("Saved") instanceof SavedTimelineFragment);
        assertEquals("Saved", tabs.getSupportActionBar().getTitle().toString());
        assertTrue(tap("Settings") instanceof SettingsFragment);
        assertTrue(tap("More") instanceof WebViewFragment);

        WebView page = feedPage("top");
        // Scrolling 300 and then tapping the tab already selected must bring the page back to the
        // top; the same check follows for the web tab.
        page.scrollTo(0, 300);
        tap("News");
        assertEquals(0, page.getScrollY());
        WebView web = tap("More").getView().findViewById(R.id.webview);
        web.scrollTo(0, 300);
        tap("More");
        assertEquals(0, web.getScrollY());

        // The selected tab is kept on pause and opens the next container.
        tap("Settings");
        // Pausing stores the selected tab, so the container built next opens on Settings instead
        // of the first tab.
        tabs.onPause();
        tabs = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        assertTrue(tabs.getSupportFragmentManager().findFragmentById(R.id.contentview) instanceof SettingsFragment);
        // A saved name that matches no tab opens the first.
        TabContainerActivity.setSelectedTabName("gone");
        tabs = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        assertTrue(tabs.getSupportFragmentManager().findFragmentById(R.id.contentview) instanceof TimelineGroupFragment);
    }

    @Test
    public void timelineGroupShowsItsFeedsEachInThePageServedByNoxy() throws Exception {
        WebView page = feedPage("top");
        View group = tabs.findViewById(R.id.contentview);
        TabLayout feedTabs = group.findViewById(R.id.tabbar);
        // The News group shows its tab bar with two feeds, top and world, the two this test opens
        // in turn.
        assertTrue(feedTabs.getVisibility() == View.VISIBLE && feedTabs.getTabCount() == 2);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(App.getNoxyBaseUrl() + "/bolt_timeline.html", url);
        // A real HTTP request to the local page server checks that it answers with HTML whose
        // script reports back through bridge.timelineIsReady.
        Response served = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
        assertTrue(served.header("Content-Type").startsWith("text/html") && served.body().string().contains("bridge.timelineIsReady"));
        // The failure message is the sent script itself, so a failing run shows what the page was
        // given.
        assertTrue(sent(page), sent(page).contains("\"setStories\"") && sent(page).contains("Town opens new library")
                && sent(page).contains("\"timelineType\": \"Top stories\""));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());

        // A page whose view is made again, as a pager does, loads its timeline in the new view.
        TimelineFragment top = ((TimelinePagerAdapter) ((ViewPager) group.findViewById(R.id.viewpager)).getAdapter()).activeFragment;
        // Detaching and attaching destroys and rebuilds the fragment's view, the way a pager does,
        // and the new WebView must load the same timeline URL.
        top.getFragmentManager().beginTransaction().detach(top).commitNow();
        top.getFragmentManager().beginTransaction().attach(top).commitNow();
        assertEquals(url, shadowOf((WebView) top.getView().findViewById(R.id.timeline_webview)).getLastLoadedUrl());

        feedTabs.getTabAt(1).select();
        idle(0);
        ViewPager pager = group.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        WebView world = loadedPage(((TimelinePagerAdapter) pager.getAdapter()).activeFragment.getView());
        assertTrue(sent(world).contains("Rivers rise after heavy rain"));

        // The group remembers its feed when the tab is left and opened again.
        tap("Settings");
        // Leaving News for Settings and coming back must restore pager position 1, the world feed
        // chosen above.
        pager = tap("News").getView().findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void pageBridgeMarksTheTimelineReadyAndOpensStories() throws Exception {
        WebView page = feedPage("top");
        // A ready report carrying a version sets the app's web version; idling 16 seconds, past
        // the 15 the watchdog needs, shows that the ready report stopped the error from appearing.
        bridge(page).timelineIsReady("{\"version\":\"page-2\"}");
        idle(16);
        assertEquals("page-2", App.getBoltWebVersion());
        assertEquals(View.GONE, frameOf(page).findViewById(R.id.loading_indicator).getVisibility());
        assertEquals(View.GONE, frameOf(page).findViewById(R.id.timeline_error).getVisibility());

        // The wrapper is handed over as the page would pass it, and the reader opens at item 1,
        // the place of s2 in the top feed's list.
        bridge(page).viewArticle(wrapper("top", "s2").toString());
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), intent.getComponent().getClassName());
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
        assertEquals(1, ((ViewPager) content.findViewById(R.id.viewpager)).getCurrentItem());

        // A locked story with no url opens the paywall; a null payload is ignored.
        JSONObject locked = wrapper("top", "s3");
        // With the url removed the story is treated as locked, so the bridge starts the paywall
        // instead of the reader.
        locked.getJSONObject("entry").remove("url");
        bridge(page).viewArticle(locked.toString());
        assertEquals(PaywallActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        // A null payload starts nothing, so the next started activity is null.
        bridge(page).viewArticle(null);
        assertNull(shadowOf(tabs).getNextStartedActivity());
    }

    @Test
    public void pageThatNeverReportsReadyShowsTheErrorAndRetryReloads() {
        WebView page = feedPage("top");
        // With no ready report, 15 seconds make the watchdog show the error panel and blank the
        // page to about:blank.
        idle(15);
        assertEquals(View.VISIBLE, frameOf(page).findViewById(R.id.timeline_error).getVisibility());
        assertEquals("about:blank", shadowOf(page).getLastLoadedUrl());

        // Retry loads the timeline URL again, the same one the feed page first loaded.
        frameOf(page).findViewById(R.id.timeline_error_retry).performClick();
        assertEquals(App.getNoxyBaseUrl() + "/bolt_timeline.html", shadowOf(page).getLastLoadedUrl());

        // The saved list has no watchdog.
        WebView saved = loadedPage(tap("Saved").getView());
        // The saved page is given the same 15 seconds without a ready report, and its error panel
        // stays hidden.
        idle(15);
        assertEquals(View.GONE, frameOf(saved).findViewById(R.id.timeline_error).getVisibility());
    }

    @Test
    public void feedUpdatesPushTheStoriesOrOfferAReload() throws Exception {
        WebView page = feedPage("top");
        // The page reports ready first so that later pushes reach it as to a running page.
        bridge(page).timelineIsReady("{}");
        idle(1);

        // A story read in the reader is pushed to the page at once.
        page.evaluateJavascript("", null);
        // Marking s1 read through a Story built from its wrapper must push the stories again with
        // read set to true.
        new Story(wrapper("top", "s1")).setRead(tabs);
        idle(0);
        assertTrue(sent(page).contains("\"setStories\"") && sent(page).contains("\"read\":true"));

        // New stories of another feed are no concern of this page; of its own, a reload is offered.
        Bundle changed = new Bundle();
        changed.putString("feedId", "world");
        changed.putBoolean("hasChanged", true);
        // A change in the world feed must offer no reload on the top page, so no snackbar action
        // is shown.
        AppBroadcastReceiver.sendBroadcast(App.getBroadcastManager(), AppBroadcastReceiver.Action.TimelineUpdated, changed);
        idle(1);
        assertNull(tabs.findViewById(com.google.android.material.R.id.snackbar_action));
        changed.putString("feedId", "top");
        AppBroadcastReceiver.sendBroadcast(App.getBroadcastManager(), AppBroadcastReceiver.Action.TimelineUpdated, changed);
        idle(1);
        // A change in its own feed offers a reload but does not start one, so the loading
        // indicator stays hidden.
        assertEquals(View.GONE, frameOf(page).findViewById(R.id.loading_indicator).getVisibility());
        View reload = tabs.findViewById(com.google.android.material.R.id.snackbar_action);
        // The neighbouring page, never shown but sent its stories above, reloads itself unseen and
        // puts up no snackbar of its own (a page left shown by an earlier test's screen may).
        Bundle neighbour = new Bundle(changed);
        neighbour.putString("feedId", "world");
        // The world page was sent its stories when the group was built, so its change must put up
        // no new snackbar; a shown action may only be the one offered above.
        AppBroadcastReceiver.sendBroadcast(App.getBroadcastManager(), AppBroadcastReceiver.Action.TimelineUpdated, neighbour);
        idle(1);
        View shown = tabs.findViewById(com.google.android.material.R.id.snackbar_action);
        assertTrue(shown == null || shown == reload);
        // Tapping the reload action starts the reload, and the loading indicator shows.
        reload.performClick();
        assertEquals(View.VISIBLE, frameOf(page).findViewById(R.id.loading_indicator).getVisibility());
    }

    @Test
    public void savingFromThePagePutsTheStoryInTheSavedStoriesUntilUnsaved() throws Exception {
        // A page for a feed the app doesn't know shows nothing when the saved list changes.
        TimelineFragment unknown = new TimelineFragment();
        // A headless timeline fragment for an unknown feed is added before the save; the test
        // passes as long as a change to the saved list leaves it untouched and throws nothing.
        unknown.setArguments(new Bundle());
        unknown.getArguments().putString(TimelineFragment.TIMELINE_FEED_ID, "gone");
        tabs.getSupportFragmentManager().beginTransaction().add(unknown, null).commitNow();
        WebView page = feedPage("top");
        // setSaved takes an object whose story field is the feed wrapper; the same payload is sent
        // twice, first to save and later to unsave.
        String payload = new JSONObject().put("story", wrapper("top", "s1")).toString();
        bridge(page).setSaved(payload);
        idle(0);
        // Saved stories are stored in this file under the app's files directory, so the check
        // reads the disk as well as the in-memory list.
        File file = new File(App.getContext().getFilesDir(), "timelines/SavedTimeline.json");
        // The saved list is keyed by the story's path, here the s1 page of the top feed.
        assertTrue(App.getSavedTimeline().isSaved("/feeds/top/s1.html"));
        assertTrue(new TextStore(file).read().contains("Town opens new library"));
        assertTrue(sent(page).contains("\"saved\":true"));

        // The saved screen lists it, once when made again as on rotation, and opens it in a pager
        // over the saved stories.
        SavedTimelineActivity savedScreen = Robolectric.buildActivity(SavedTimelineActivity.class).setup().recreate().get();
        assertEquals(1, ((ViewGroup) savedScreen.findViewById(R.id.timeline_container)).getChildCount());
        WebView savedPage = loadedPage(savedScreen.findViewById(R.id.timeline_container));
        assertTrue(sent(savedPage).contains("Town opens new library"));
        // Opening the first saved story tags the reader with "/SavedTimeline" as its source
        // screen, and the reader pages over all saved stories.
        bridge(savedPage).viewArticle(new JSONArray(App.getSavedTimeline().getJSON()).getJSONObject(0).toString());
        Intent intent = shadowOf(savedScreen).getNextStartedActivity();
        assertEquals("/SavedTimeline", intent.getStringExtra(ContentActivity.SOURCE_SCREEN));
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
        assertEquals(App.getSavedTimeline().length(), ((ViewPager) content.findViewById(R.id.viewpager)).getAdapter().getCount());

        // Sending the same payload from the saved page removes the story from memory, from the
        // file and from the page's list.
        bridge(savedPage).setSaved(payload);
        idle(0);
        assertFalse(App.getSavedTimeline().isSaved("/feeds/top/s1.html"));
        assertFalse(new TextStore(file).read().contains("Town opens new library"));
        assertFalse(sent(savedPage).contains("Town opens new library"));

        // Opened before the app is ready and closed, it isn't set up when the app gets ready.
        ReflectionHelpers.setField(App.INSTANCE, "isReady", false);
        ActivityController<SavedTimelineActivity> early = Robolectric.buildActivity(SavedTimelineActivity.class).setup();
        ReflectionHelpers.setField(App.INSTANCE, "isReady", true);
        early.destroy();
        // No check follows: the test passes as long as the ready broadcast after destroy throws
        // nothing.
        AppBroadcastReceiver.sendBroadcast(App.getBroadcastManager(), AppBroadcastReceiver.Action.AppIsReady, null);
        idle(0);
    }

    @Test
    public void webTabLoadsItsConfiguredPage() throws Exception {
        View tab = tap("More").getView();
        WebView page = tab.findViewById(R.id.webview);
        // The web tab loads its configured URL, and once the page finishes it shows the page,
        // hides the progress view and exposes "pugpigBridgeService".
        assertEquals("https://localhost/more.html", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://localhost/more.html");
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.webviewprogress).getVisibility());
        assertNotNull(shadowOf(page).getJavascriptInterface("pugpigBridgeService"));
        // The downloader's synchronous response for the same URL serves the page body with its
        // heading, without going through the WebView.
        assertTrue(App.getDownloader().syncResponse("https://localhost/more.html").body().string().contains("<h1>More</h1>"));
    }
}
