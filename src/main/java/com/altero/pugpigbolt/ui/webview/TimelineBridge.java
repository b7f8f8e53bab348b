/*
 * Declares timeline entry points that page JavaScript can call through @JavascriptInterface, each
 * taking a JSON string. Every body is empty, so a call returns without any effect.
 */
package com.altero.pugpigbolt.ui.webview;

import android.webkit.JavascriptInterface;

public class TimelineBridge {

    @JavascriptInterface
    public void timelineIsReady(String json) {

    }

    @JavascriptInterface
    public void viewArticle(String storyJson) {

    }

    @JavascriptInterface
    public void setRead(String storyJson) {

    }

    @JavascriptInterface
    public void setSaved(String payloadJson) {

    }

    @JavascriptInterface
    public void trackAnalyticsEvent(String json) {

    }

    @JavascriptInterface
    public void addToCalendar(String storyJson) {

    }

    @JavascriptInterface
    public void shareStory(String storyJson) {

    }
}
