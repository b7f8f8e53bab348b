/*
 * Checks URLWithString, which builds a URL from a string, optionally resolved against a base. It
 * returns null instead of throwing for null input, a relative string with no base, or an
 * unparseable string.
 */
package com.altero.pugpig.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class URLUtilsTest {

    @Test
    public void resolvesRelativeSpecsAgainstTheBaseAndKeepsAbsoluteOnes() {
        URL base = URLUtils.URLWithString("https://example.test/feeds/timelines.json");
        // A relative spec replaces the base's last segment, so timelines.json under /feeds/
        // becomes /feeds/top/feed.json; a leading slash replaces the whole path.
        assertEquals("https://example.test/feeds/top/feed.json", URLUtils.URLWithString("top/feed.json", base).toString());
        assertEquals("https://example.test/img/a.png", URLUtils.URLWithString("/img/a.png", base).toString());
        assertEquals("https://other.test/x.json", URLUtils.URLWithString("https://other.test/x.json", base).toString());
    }

    @Test
    public void nullForNullMalformedOrRelativeWithoutBase() {
        URL base = URLUtils.URLWithString("https://example.test/");
        assertNull(URLUtils.URLWithString(null));
        assertNull(URLUtils.URLWithString(null, base));
        assertNull(URLUtils.URLWithString("no-scheme/feed.json"));
        // java.net.URL has no handler for the bogus scheme, so the result is null even with a
        // base.
        assertNull(URLUtils.URLWithString("bogus://example.test/", base));
    }
}
