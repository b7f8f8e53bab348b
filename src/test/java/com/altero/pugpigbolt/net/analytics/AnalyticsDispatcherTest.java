/*
 * Checks that AnalyticsDispatcher passes one event to every registered provider in order, so a
 * provider that throws does not stop the ones after it. It also checks that providers are looked
 * up by class name. Two Analytics subclasses record or fail on trackShare, and setUp starts the
 * app once through AnalyticsModulesTest.startApp.
 */
package com.altero.pugpigbolt.net.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.altero.pugpigbolt.domain.Story;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsDispatcherTest {

    @Before
    public void setUp() {
        AnalyticsModulesTest.startApp();
    }

    static class Recorder extends Analytics {
        final List<String> events = new ArrayList<>();

        @Override
        public void trackShare(String feedId, Story story, Integer index) {
            // Keeps the feed id and index as one string, so the test compares the exact calls. The
            // story is left out because the test passes null.
            events.add("share " + feedId + " " + index);
        }
    }

    static class Failing extends Analytics {
        @Override
        public void trackShare(String feedId, Story story, Integer index) {
            // Always throws, which places a failing provider between the two recorders.
            throw new IllegalStateException("provider broken");
        }
    }

    @Test
    public void eventReachesEveryProviderPastOneThatThrows() {
        AnalyticsDispatcher dispatcher = new AnalyticsDispatcher();
        Recorder first = new Recorder();
        Recorder last = new Recorder();
        dispatcher.addProvider(first);
        dispatcher.addProvider(new Failing());
        dispatcher.addProvider(last);

        dispatcher.trackShare("news", null, 3);

        assertEquals(List.of("share news 3"), first.events);
        assertEquals(List.of("share news 3"), last.events);
        // Lookup goes by the runtime class name. With two Recorder instances registered, the first
        // one added is the one returned.
        assertSame(first, dispatcher.getProviderByName(Recorder.class.getName()));
        // A class name with no registered provider gives null rather than an exception.
        assertNull(dispatcher.getProviderByName(AnalyticsZendesk.class.getName()));
    }
}
