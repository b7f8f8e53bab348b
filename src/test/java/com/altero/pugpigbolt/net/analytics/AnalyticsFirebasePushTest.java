/*
 * Checks how AnalyticsFirebasePush turns push extras into a deep link: a null bundle or one with
 * no url entry gives null, and a url string is parsed into a Uri.
 */
package com.altero.pugpigbolt.net.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsFirebasePushTest {

    @Test
    public void returnsTheLinkOfThePushExtrasOrNull() {
        AnalyticsFirebasePush push = new AnalyticsFirebasePush();
        Bundle extras = new Bundle();
        // A from entry on its own yields no link, as the next assert shows.
        extras.putString("from", "/topics/contentpushes");
        assertNull(push.getDeeplinkfromBundle(null));
        assertNull(push.getDeeplinkfromBundle(extras));

        extras.putString("url", "https://example.test/t/news/top");
        assertEquals(Uri.parse("https://example.test/t/news/top"), push.getDeeplinkfromBundle(extras));
    }
}
