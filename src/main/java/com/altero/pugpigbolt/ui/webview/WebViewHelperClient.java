/*
 * A WebViewClient base class that routes both the old and new platform callbacks for URL loading
 * and load errors into two hooks, onWebViewUrlLoading and onWebViewReceivedError. By default these
 * hooks let the WebView load every URL and ignore errors. The static launchUrl sends a link either
 * to an external app or to deep-link handling.
 */
package com.altero.pugpigbolt.ui.webview;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altero.pugpig.util.URLUtils;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.util.UriUtils;

import java.net.URL;

public class WebViewHelperClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return onWebViewUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        onWebViewReceivedError(webView, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);

        // HTTP errors reach the same hook as network errors, with the status code passed as
        // errorCode, and only when the request, its URL and the response are all present.
        if ((request != null && errorResponse != null && request.getUrl() != null)) {
            onWebViewReceivedError(view, errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), request.getUrl().toString());
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return onWebViewUrlLoading(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        onWebViewReceivedError(view, errorCode, description, failingUrl);
    }


    /**
     * Returns false when any argument is null. A URL marked as forced-external is resolved against
     * the current page URL; if it falls under the Noxy base URL it is mapped back to its source
     * URL before launch. If that path does not handle the URL, the source form of the original URL
     * goes to deep-link handling.
     */
    public static boolean launchUrl(Activity activity, WebView webView, String url) {
        if (activity != null && webView != null && url != null) {
            URL fullUrl = null;
            boolean urlHandled = false;

            // If the URL is one we need to force through the external browser, do that
            if (App.getConfig().isForcedExternalUrl(url)) {
                fullUrl = URLUtils.URLWithString(url, URLUtils.URLWithString(webView.getUrl()));

                if (fullUrl != null) {
                    String externalUrl = fullUrl.toExternalForm();
                    // URLs under the Noxy base URL are mapped back to their source URL
                    if (externalUrl.toLowerCase().startsWith(App.getNoxyBaseUrl().toLowerCase())) {
                        externalUrl = App.getURLRewriter().sourceURL(externalUrl);
                    }
                    urlHandled = UriUtils.launchUri(activity, Uri.parse(externalUrl), true);
                }
            }

            if (!urlHandled) {
                urlHandled = App.handleDeepLink(activity, Uri.parse(App.getURLRewriter().sourceURL(url)), false);
            }

            return urlHandled;
        }

        return false;
    }

    /**
     * Returning false lets the WebView load the URL itself; subclasses override this to intercept
     * it.
     */
    public boolean onWebViewUrlLoading(WebView view, String url) {
        return false;
    }

    public void onWebViewReceivedError(WebView webView, int errorCode, String description, String failingURL) {
        // Do nothing by default
    }
}
