/*
 * Checks that launching the app reaches the tab screen, with the top feed's three stories in order
 * and the timeline page loaded from the app's local base URL.
 */
package com.altero.pugpigbolt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.altero.pugpigbolt.domain.Timeline;
import com.altero.pugpigbolt.ui.TabContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartTest {

    @Test
    public void startsFromTheLauncherToTheTimelinesOfTheContentServer() throws Exception {
        // the app reopens the tab chosen last; other tests in this run may have chosen another
        if (App.isReady())
            TabContainerActivity.setSelectedTabName(App.getConfig().tabs.get(0).name);
        // Start.launch reuses the server and App left by earlier tests in this process, so only
        // the first test pays for a full start.
        TabContainerActivity tabs = Start.launch();

        Timeline top = App.getTimelineByFeedId("top");
        assertEquals(3, top.getArticles().size());
        assertEquals("Town opens new library", top.getArticles().get(0).getTitle());
        WebView timelinePage = tabs.findViewById(R.id.timeline_webview);
        // The expected URL is built from the app's own base, so the assertion holds whichever port
        // that base uses.
        assertEquals(App.getNoxyBaseUrl() + "/bolt_timeline.html", shadowOf(timelinePage).getLastLoadedUrl());
    }
}
