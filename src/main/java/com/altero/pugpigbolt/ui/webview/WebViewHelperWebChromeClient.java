/*
 * A WebChromeClient that sends page console output to the app log and shows full-screen custom
 * views, such as video, above the activity. onShowCustomView saves the window's system UI flags
 * and requested orientation, then attaches the view to a dedicated video_background container or
 * to the decor view. onHideCustomView detaches the view, restores the saved state and notifies the
 * callback, so it depends on a show having happened first.
 */
package com.altero.pugpigbolt.ui.webview;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;

class WebViewHelperWebChromeClient extends WebChromeClient {

    private final Activity activity;
    private final WebView webView;
    private final String name;
    /**
     * One-shot flag, so the console.log wrapper is injected only once per client.
     */
    private boolean initialised = false;

    private View videoView;
    private CustomViewCallback videoCallback;
    private ViewGroup dedicatedRootView;
    private int originalSystemUiVisibility;
    private int originalOrientation;

    WebViewHelperWebChromeClient(Activity activity, WebView webView, String name) {
        this.activity = activity;
        this.webView = webView;
        this.name = name;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // On the first console message, replace console.log with a version that
        // stringifies its arguments.
        if (!initialised) {
            initialised = true;

            // The wrapper logs JSON.stringify of the arguments object, so console.log("a", 1)
            // shows as {"0":"a","1":1}. It is injected in response to the first message, so that
            // message is logged in its original form.
            webView.evaluateJavascript(fixNativeConsoleLogJavascript(), null);
        }

        // Errors are logged as warnings with line and source, warnings without them, and
        // everything else at debug level. Returning true marks the message as handled here.
        if (consoleMessage.messageLevel().equals(ConsoleMessage.MessageLevel.ERROR)) {
            App.getLog().w("%s: Console(%s) %s (Line %s of %s)", name, consoleMessage.messageLevel(), consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId());
        } else if (consoleMessage.messageLevel().equals(ConsoleMessage.MessageLevel.WARNING)) {
            App.getLog().w("%s: Console(%s) %s", name, consoleMessage.messageLevel(), consoleMessage.message());
        } else {
            App.getLog().d("%s: Console(%s) %s", name, consoleMessage.messageLevel(), consoleMessage.message());
        }

        return true;
    }

    @Override
    public void onHideCustomView() {
        // Detaches the view from the same container onShowCustomView used: the cached dedicated
        // view if it was found, otherwise the decor view.
        if (dedicatedRootView != null) {
            dedicatedRootView.removeView(videoView);
            dedicatedRootView.setVisibility(View.GONE);
        }
        else {
            ((FrameLayout)activity.getWindow().getDecorView()).removeView(videoView);
        }

        videoView = null;
        webView.onPause();
        webView.onResume();
        // Restores the UI flags and orientation saved in onShowCustomView. videoCallback is
        // dereferenced without a check, so this expects a custom view to be showing.
        activity.getWindow().getDecorView().setSystemUiVisibility(originalSystemUiVisibility);
        activity.setRequestedOrientation(originalOrientation);
        videoCallback.onCustomViewHidden();
        videoCallback = null;
    }


    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
        // A second show request while a view is showing hides the current one, and the new view is
        // not displayed.
        if (this.videoView != null) {
            // Already showing a custom view, so hide it instead.
            this.onHideCustomView();
            return;
        }
        this.videoView = view;

        // Saved before anything changes, so onHideCustomView can restore them.
        originalSystemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        originalOrientation = activity.getRequestedOrientation();

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        videoCallback = customViewCallback;

        if (dedicatedRootView == null) {
            // The video_background lookup is cached after the first success; if it is absent, the
            // decor view, cast to FrameLayout, hosts the view.
            dedicatedRootView = (FrameLayout) activity.findViewById(R.id.video_background);
        }

        if (dedicatedRootView != null) {
            dedicatedRootView.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            dedicatedRootView.setVisibility(View.VISIBLE);
            dedicatedRootView.invalidate();
        }
        else {
            ((FrameLayout)activity.getWindow().getDecorView()).addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        videoView.setBackgroundColor(Color.BLACK);
        // Low-profile mode dims the system bars while the custom view is showing.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    private String fixNativeConsoleLogJavascript() {
        return "(function(){var o=console.log;console.log=function(){o.call(console,JSON.stringify(arguments));}})();";
    }
}
