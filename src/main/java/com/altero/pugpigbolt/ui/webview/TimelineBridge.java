package com.altero.pugpigbolt.ui.webview;

import android.webkit.JavascriptInterface;

public class TimelineBridge {

    @JavascriptInterface
    public void timelineIsReady(String pageKey) {

    }

    @JavascriptInterface
    public void viewArticle(String stringEvent) {

    }

    @JavascriptInterface
    public void setRead(String sString) {

    }

    @JavascriptInterface
    public void setSaved(String stringKey) {

    }

    @JavascriptInterface
    public void trackAnalyticsEvent(String stringEvent) {

    }

    @JavascriptInterface
    public void addToCalendar(String event) {

    }

    @JavascriptInterface
    public void shareStory(String urlString) {

    }
}
