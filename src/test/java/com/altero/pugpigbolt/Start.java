/*
 * Drives the app from its launcher entry to its tabbed first screen under Robolectric and prints
 * what that screen shows; it runs as a JUnit test or as a standalone program through main. launch
 * starts one content server per process and creates the manifest's content providers if App has no
 * context yet. It then follows the intent each activity starts, passing through onboarding when
 * that screen appears. waitFor idles the main looper between checks, because the app's loading
 * completes in work posted there. Other tests call launch and waitFor directly, so the static
 * server and App's state carry over between tests in the same process.
 */
package com.altero.pugpigbolt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;

import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.domain.Timeline;
import com.altero.pugpigbolt.ui.LauncherActivity;
import com.altero.pugpigbolt.ui.OnboardingActivity;
import com.altero.pugpigbolt.ui.TabContainerActivity;
import com.example.contentserver.ContentServer;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.function.BooleanSupplier;

/**
 * The start: Robolectric hosts the app as Android would (the manifest's AppProvider creates App),
 * against the content server stand-in of stubs/. LauncherActivity is launched, the activities it
 * starts are followed to the first screen, TabContainerActivity, and what that screen shows is
 * printed: its tabs, the timeline page it loads and the stories of each feed.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class Start {

    /**
     * Shared by every launch in the process; it is started once and stopped only by the shutdown
     * hook, so later tests reuse the running server.
     */
    private static ContentServer server;

    /**
     * Runs the Start test through JUnit, prints each failure's stack trace and exits with 0 on
     * success or 1 otherwise, so a script can check the outcome.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        TabContainerActivity tabs = launch();

        // Lists each bottom-navigation tab and marks the checked one, which is the tab the app
        // selected when it opened.
        Menu menu = ((BottomNavigationView) tabs.findViewById(R.id.navigationbar)).getMenu();
        for (int i = 0; i < menu.size(); i++)
            System.out.println("tab: " + menu.getItem(i).getTitle() + (menu.getItem(i).isChecked() ? " (selected)" : ""));
        WebView timelinePage = tabs.findViewById(R.id.timeline_webview);
        // The shadow records the last URL given to the WebView, so this shows which page the
        // timeline was told to load without rendering it.
        System.out.println("timeline page: " + shadowOf(timelinePage).getLastLoadedUrl());
        for (Timeline timeline : App.getTimelines()) {
            System.out.println("feed " + timeline.getFeedId() + ": " + timeline.getTitle());
            for (Story story : timeline.getArticles())
                System.out.println("  " + story.getTitle() + (story.isLocked() ? " (locked)" : "") + " " + story.getUrl());
        }
    }

    /**
     * Starts the content server, launches the app and follows it to its first screen, skipping
     * the onboarding screens as a reader would; returns once the timelines are loaded.
     */
    public static TabContainerActivity launch() throws Exception {
        // The null check makes every later launch in the process reuse this server, and trust is
        // called once, right after start.
        if (server == null) {
            server = new ContentServer();
            server.start();
            server.trust();
            Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        }
        // As Android does before the application starts: create the manifest's providers (AppProvider
        // initialises App); later launches in the same process find App already running.
        if (App.getContext() == null) {
            Context context = RuntimeEnvironment.getApplication();
            // Reads the providers the package declares and creates each one by its class name with
            // its ProviderInfo, as the system does before the application runs.
            for (ProviderInfo info : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers)
                Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup drives the launcher through create, start and resume.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, main).setup().get();
        // Waits until App reports ready and the launcher has started another activity; peek leaves
        // that intent queued, so the next line can still take it.
        waitFor(() -> App.isReady() && shadowOf(launcher).peekNextStartedActivity() != null);

        // Taken with the ForResult variant so that the onboarding branch can hand a result for the
        // same intent back to the launcher.
        Intent next = shadowOf(launcher).getNextStartedActivityForResult().intent;
        // Onboarding appears only on some launches. When it does, the first help screen is
        // skipped, RESULT_OK goes back to the launcher, and the launcher then starts the next
        // activity.
        if (next.getComponent().getClassName().equals(OnboardingActivity.class.getName())) {
            OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, next).setup().get();
            onboarding.onPageSkip(App.getConfig().helpScreens.get(0));
            shadowOf(launcher).receiveResult(next, Activity.RESULT_OK, null);
            next = shadowOf(launcher).getNextStartedActivity();
        }
        TabContainerActivity tabs = Robolectric.buildActivity(TabContainerActivity.class, next).setup().get();
        // The tab screen is returned only after the first timeline has at least one article, so
        // callers can read stories without waiting.
        waitFor(() -> !App.getTimelines().isEmpty() && !App.getTimelines().get(0).getArticles().isEmpty());
        return tabs;
    }

    /** Runs the main looper until the condition holds, for a minute at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 60000 ms from now. The condition is checked before each pass, so a
        // condition that already holds returns at once, without idling the looper.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new IllegalStateException("the app did not get there within a minute");
            // Runs the tasks queued on the main looper, where app callbacks land; the 20 ms sleep
            // leaves background threads time to post more work between passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
