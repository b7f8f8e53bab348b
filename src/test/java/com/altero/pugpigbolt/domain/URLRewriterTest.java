/*
 * Checks how URLRewriter maps between the source host and the local server. Root paths go under
 * the local base, dot paths go under the feed's directory, and source-host URLs match by host
 * regardless of case. Other hosts pass through unchanged, and sourceURL maps local URLs back to
 * the source host.
 */
package com.altero.pugpigbolt.domain;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class URLRewriterTest {

    private final URLRewriter rewriter =
            new URLRewriter("https://example.test", "http://localhost:8080", "/feeds/news/feed.json");

    @Test
    public void rewritesRootDotAndSourcePathsToTheLocalServerAndBack() {
        assertEquals("http://localhost:8080/a/story.html", rewriter.noxyURL("/a/story.html"));
        // ./img/x.jpg resolves against /feeds/news/, the directory of the feed path.
        assertEquals("http://localhost:8080/feeds/news/img/x.jpg", rewriter.noxyURL("./img/x.jpg"));
        assertEquals("http://localhost:8080/s.html", rewriter.noxyURL("https://EXAMPLE.test/s.html"));
        assertEquals("https://other.test/s.html", rewriter.noxyURL("https://other.test/s.html"));
        assertEquals("https://example.test/s.html", rewriter.sourceURL("http://localhost:8080/s.html"));
    }
}
