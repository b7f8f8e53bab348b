/*
 * Static helpers for WebViews: a cached app user agent, the platform's default user agent, a
 * standard settings and client setup, and a check for which URLs may use the bridge.
 * configureWebView applies the custom user agent and the chrome client, and can attach
 * PugpigBridgeService.
 */
package com.altero.pugpigbolt.ui.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.util.FileUtils;

import java.util.Locale;

public class WebViewHelper {

    private static String userAgent;

    /**
     * Built once and kept in a static field. The result has the form "PugpigBolt 2.8.8 (<brand>,
     * Android <release>) on <device_type string> (model <model>)", and uses the manufacturer when
     * the brand is null or empty.
     */
    public static String getUserAgent() {
        if (userAgent == null) {
            Context context = App.getContext();

            String device = Build.BRAND;
            if (device == null || device.isEmpty()) {
                device = Build.MANUFACTURER;
            }

            userAgent = String.format(Locale.US, "PugpigBolt %s (%s, Android %s) on %s (model %s)",
                    "2.8.8", device, Build.VERSION.RELEASE, context.getString(R.string.device_type), Build.MODEL);

        }

        return userAgent;
    }

    public static String getWebVersion(Context context) {

        try {
            // Creates a throwaway WebView only to read the default user agent; a null context or
            // any exception gives "n/a".
            return (context != null) ? new WebView(context).getSettings().getUserAgentString() : "n/a";
        } catch (Exception e) { }

        return "n/a";
    }

    public static void configureWebView(Activity activity, WebView webView, final String statsTag, boolean injectBlankBridgeService) {

        // Create cache directory if doesn't exist
        String webkitCacheDir = App.getCacheFile("app_cache").getAbsolutePath();
        FileUtils.createDirectoryAtPath(webkitCacheDir, true);

        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUserAgentString(getUserAgent());
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setAppCachePath(webkitCacheDir);
        webSettings.setAppCacheEnabled(true);
        // Fixing text zoom at 100 keeps page text at its designed size regardless of the system
        // font scale.
        webSettings.setTextZoom(100);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webSettings.setOffscreenPreRaster(true);
        }

        // Consuming long clicks, together with the two lines after, turns off long-press behaviour
        // and its haptic feedback.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setLongClickable(false);
        webView.setHapticFeedbackEnabled(false);
        webView.setWebChromeClient(new WebViewHelperWebChromeClient(activity, webView, statsTag));
        webView.setBackgroundColor(Color.TRANSPARENT);

        // Assigning the Bridge Service to the Javascript window, this determines the communication between the article and the app
        if (injectBlankBridgeService) {
            // Page scripts reach this object as window.pugpigBridgeService; it is attached only
            // when the flag is true.
            webView.addJavascriptInterface(new PugpigBridgeService(), "pugpigBridgeService");
        }
    }

    public static boolean isBridgeSafeUrl(String urlString) {
        // True for file: URLs, for the host localhost, or for a host that exactly equals the
        // configured liveDomain; subdomains of liveDomain do not match.
        Uri url = Uri.parse(urlString);
        return (url != null) && ("file".equals(url.getScheme()) || "localhost".equals(url.getHost()) || App.getConfig().liveDomain.equals(url.getHost()));
    }
}
