/*
 * Shows one article in a WebView, built from the fragment arguments: either a deep-link URL or a
 * story JSON with its feed id. onCreateView works out the URL to load through a URL rewriter. On
 * bridge-safe URLs it exposes a JavaScript bridge for the gallery, analytics and audio, and it
 * also adds a banner ad and a paywall that follows auth changes. The WebView client calls
 * showContents on the first page start or finish. That reveals the page and, for deep links, looks
 * up the story and passes it to the hosting ContentActivity. onResume reports the analytics screen
 * and starts a timer that marks the story read, and onPause cancels it; story, externalUrl and
 * hasShownContents are shared by all of these callbacks.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.FragmentContentBinding;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.domain.Timeline;
import com.altero.pugpigbolt.ui.ContentActivity;
import com.altero.pugpigbolt.ui.ImageGalleryActivity;
import com.altero.pugpigbolt.ui.util.AnimatorListener;
import com.altero.pugpigbolt.ui.util.Display;
import com.altero.pugpigbolt.ui.webview.PugpigBridgeService;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.ui.webview.WebViewHelperClient;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.JSONUtils;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Fragment to show a story or a link.
 */
public class ContentFragment extends Fragment {

    /**
     * Argument key for a deep-link URL; when it is non-empty, onCreateView uses it and ignores
     * STORY_JSON and FEED_ID.
     */
    public static final String URL = "URL";
    /**
     * Story JSON if the first parameter is a story. If deeplinking, this is null and {@link #URL} is provided.
     */
    public static final String STORY_JSON = "STORY_JSON";
    /**
     * Feed id used to find the timeline whose URL rewriter maps the story URL.
     */
    public static final String FEED_ID = "FEED_ID";
    /**
     * Becomes the first segment of analyticsScreenName.
     */
    public static final String SOURCE_SCREEN = "SOURCE_SCREEN";

    /**
     * Built in onCreateView as "<source>/ArticleView/<feedId>/<storyId>", e.g. source "/Home",
     * feed "f1", story "42" gives "/Home/ArticleView/f1/42"; it is reported on every onResume.
     */
    private String analyticsScreenName;

    /**
     * Started in onResume and cancelled in onPause, so a story left within 3 seconds is not marked
     * read.
     */
    private CountDownTimer setReadTimer;

    private FragmentContentBinding binding;
    /**
     * Makes the fade-in, gallery hookup and deep-link lookup in showContents run once per view,
     * although both onPageStarted and onPageFinished call it.
     */
    private boolean hasShownContents = false;

    // If we're a story instead of a plain URL
    private Story story   = null;

    /**
     * For a story, onCreateView replaces it with the timeline's source URL, or null without a
     * timeline; showContents looks up a story only when this is set and story is null.
     */
    private String externalUrl = null; // This is the url queried for a deep link, so we can match it later and populate the right story.

    /**
     * Reveals the content on the first page event, applies the font size, and passes links the
     * base client did not consume to launchUrl, except a URL that has just failed to load.
     */
    private class ContentWebViewClient extends WebViewHelperClient {

        /**
         * Set by onWebViewReceivedError only for the page the view is showing, and cleared after
         * the next load decision, so the exemption covers one load.
         */
        private String currentlyFailingUrl;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showContents();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The font size is injected again here as well as at commit-visible.
            injectFontSize(view, url);
            showContents();
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            // Inject CSS as early as possible, to reduce peripheral jumps in the viewed article.
            injectFontSize(view, url);
        }

        @Override
        public boolean onWebViewUrlLoading(WebView view, String url) {
            // The base client decides first; only URLs it leaves unconsumed can be launched.
            boolean consumed = super.onWebViewUrlLoading(view, url);

            if (!consumed && !url.equals(currentlyFailingUrl)) {
                consumed = launchUrl(getActivity(), view, url);
                if (consumed) {
                    App.getAnalytics().trackExternalLinkOpened(url, "ArticleView", story, null);
                    App.getLog().i("Content external open %s", url);
                }
            }

            // Cleared after every decision, whether or not the URL matched.
            currentlyFailingUrl = null;
            return consumed;
        }

        @Override
        public void onWebViewReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onWebViewReceivedError(view, errorCode, description, failingUrl);

            App.getLog().i("Content load error %d %s / %s", errorCode, description, failingUrl);

            // Remember the failing page so the next load of it is not opened externally
            if (view.getUrl().equals(failingUrl)) {
                currentlyFailingUrl = failingUrl;
            }
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset for each new view, since the fragment instance can outlive its view.
        hasShownContents = false;
        story     = null;

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_content, container, false);
        binding.setTheme(App.getTheme());

        externalUrl = (getArguments() != null) ? getArguments().getString(URL) : null;

        String  source = (getArguments() != null) ? getArguments().getString(SOURCE_SCREEN) : "";
        String  url = null;
        String  adUnit = null;

        // A non-empty deep-link URL takes this branch; story stays null until showContents
        // retrieves it.
        if (!TextUtils.isEmpty(externalUrl)) { // Here populate analytics parameters with default values
            analyticsScreenName = "/Deeplink/ArticleView/unknown/unknown"; // The source is Deeplink
            // No feed is known here, so the app-wide rewriter is used.
            url = App.getURLRewriter().noxyURL(externalUrl);
        } else {
            String  feedIdString = (getArguments() != null) ? getArguments().getString(FEED_ID) : null;
            String storyJson = (getArguments() != null) ? getArguments().getString(STORY_JSON) : null;
            story = storyJson != null ? new Story(storyJson) : null;

            if (story != null) {
                Timeline    timeline = App.getTimelineByFeedId(feedIdString);
                // Falls back to the saved timeline when its feed id matches; a null feedIdString
                // never matches.
                if ((timeline == null) && App.getSavedTimeline().getFeedId().equals(feedIdString)) {
                    timeline = App.getSavedTimeline();
                }
                adUnit   = story.getAdUnitId();

                // Without a timeline there is no URL to load
                url = (timeline != null) ? timeline.getUrlRewriter().noxyURL(story != null ? story.getUrl() : null) : null;
                // With a timeline set, story is non-null, so showContents will not look this URL
                // up again.
                externalUrl = timeline != null ? timeline.getUrlRewriter().sourceURL(story.getUrl()) : null;

                // "unknown" stands in for the feed id in the screen name when no timeline was
                // found.
                String  analyticsFeedId = (timeline != null) ? timeline.getFeedId() : "unknown";
                analyticsScreenName = String.format(Locale.US, "%s/ArticleView/%s/%s", source, analyticsFeedId, story.getId());
            } else {
                analyticsScreenName = String.format(Locale.US, "%s/ArticleView/unknown/unknown", source);
                App.getLog().w("No story for content JSON");
            }
        }

        // With no URL (no timeline, no story, or an empty link) the WebView is left unconfigured
        // and only a warning is logged.
        if (!TextUtils.isEmpty(url)) {
            WebViewHelper.configureWebView(getActivity(), binding.webview, "Content", false);

            // The bridge is exposed only for URLs WebViewHelper accepts as bridge-safe, the same
            // check that gates font injection.
            if (WebViewHelper.isBridgeSafeUrl(url)) {
                // Page JavaScript reaches these methods under the name "pugpigBridgeService";
                // Android calls @JavascriptInterface methods off the main thread.
                binding.webview.addJavascriptInterface(new PugpigBridgeService() {

                    @JavascriptInterface
                    @Override
                    public void openImageGallery(final String urlsJson) {
                        if (getActivity() != null) {
                            ImageGalleryActivity.start(getActivity(), urlsJson);
                        }
                    }

                    @JavascriptInterface
                    @Override
                    public void trackAnalyticsEvent(final String eventJSON) {
                        // story is null for a deep link until showContents has retrieved it.
                        App.getAnalytics().trackSendJSONAnalyticsEvent(eventJSON, story);
                    }

                    @JavascriptInterface
                    @Override
                    public void playAudio(final String audioJSON) {
                        if (audioJSON != null) {
                            JSONObject      audioInfo = JSONUtils.parse(audioJSON);
                            String          audioTitle = audioInfo.optString("name");
                            final String    audioUrl = audioInfo.optString("url");
                            // A missing "name" gives an empty title through optString; a missing
                            // or empty "url" plays nothing.
                            if (!TextUtils.isEmpty(audioUrl)) {
                                App.startAudioPlayer(getView(), story != null ? story.getAugmentedStoryJsonObject() : null, audioTitle, audioUrl);
                            }
                        }
                    }
                }, "pugpigBridgeService");
            }

            // The client is set before loadUrl so that the first page start already reaches
            // showContents.
            binding.webview.setWebViewClient(new ContentWebViewClient());
            binding.webview.loadUrl(url);

            // Only stories carry an ad unit; for deep links adUnit stays null and no ad is added.
            if (!TextUtils.isEmpty(adUnit)) {
                PublisherAdView adView = new PublisherAdView(getActivity());
                adView.setAdSizes(AdSize.BANNER);
                adView.setAdUnitId(adUnit);
                PublisherAdRequest request = new PublisherAdRequest.Builder()
                        .addCustomTargeting("platform", "app")
                        .addCustomTargeting("site", "mobile")
                        .addCustomTargeting("position", "bottom_leaderboard")
                        .build();
                adView.loadAd(request);
                binding.advertContainer.addView(adView);
                binding.advertContainer.setVisibility(View.VISIBLE);
            }

            // The paywall is only for stories; its visibility follows story.isLocked() at
            // creation.
            if (story != null) {
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.paywall_container, new PaywallFragment())
                        .commit();
                binding.paywallContainer.setVisibility(story.isLocked() ? View.VISIBLE : View.GONE);

                if (App.getAuth() != null) {
                    // Registered under hashCode(), the same key onDestroy uses to remove it.
                    App.getAuth().addOnAuthChanged(hashCode(), new IRunnableWith<String>() {
                        @Override
                        public void run(String message) {
                            // Views are touched only on the UI thread, and nothing happens once
                            // the fragment is detached.
                            final Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Visibility changes only when the lock state and the
                                        // current visibility disagree.
                                        if (story.isLocked() != (binding.paywallContainer.getVisibility() == View.VISIBLE)) {
                                            binding.paywallContainer.setVisibility(story.isLocked() ? View.VISIBLE : View.GONE);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        } else {
            App.getLog().w("No URL for content link");
        }

        return binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (setReadTimer != null) {
            setReadTimer.cancel();
            setReadTimer = null;
        }
        if (binding != null) {
            binding.webview.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reported on every resume; story may still be null for a deep link.
        App.getAnalytics().setScreen(getActivity(), analyticsScreenName, null, story);

        // Stories already read start no timer.
        if ((story != null) && !story.hasRead()) {
            // Runs 3000 ms with 1000 ms ticks; the ticks do nothing and only onFinish marks the
            // story read.
            setReadTimer = new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    story.setRead(getActivity());
                }
            };
            setReadTimer.start();
        }


        // The host gets the current story, possibly null, on each resume.
        if (getActivity() instanceof ContentActivity) {
            ((ContentActivity) getActivity()).setStory(story);
        }

        // The WebView is paused and resumed together with the fragment.
        if (binding != null) {
            binding.webview.onResume();
        }
    }

    /**
     * Remove this fragment as observer for Auth change.
     */
    @Override
    public void onDestroy() {
        if (App.getAuth() != null) {
            App.getAuth().removeOnAuthChanged(hashCode());
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Only the block inside the guard runs once; the scroll listener is set on every call and
     * replaces the previous one.
     */
    @SuppressLint("NewApi")
    private void showContents() {
        if (!hasShownContents) {
            hasShownContents = true;

            // Image tapping is enabled 1000 ms after the first page event.
            binding.webview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImageGalleryActivity.enableImageViewingForWebView(binding.webview);
                }
            }, 1000); // Enable tapping on images to open the image gallery

            // Only a deep link without a resolved story gets here.
            if (externalUrl != null && story == null) {
                // Deep link: retrieve the story for the URL
                Story.retrieveStoryByUrl(externalUrl, new IRunnableWith<Story>() {
                    @Override
                    public void run(final Story retrievedStory) {
                        final Activity activity = getActivity();
                        // The retrieved story is dropped unless the host is a ContentActivity.
                        if (activity instanceof ContentActivity) {
                            // Story retrieval is asynchronous
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    story = retrievedStory;
                                    ((ContentActivity) activity).setStory(story);
                                }
                            });
                        }
                    }
                });
            }

            // The WebView fades to full opacity, then the loading indicator fades out and is
            // removed from layout.
            binding.webview.animate().alpha(1).setListener(new AnimatorListener() {
                @Override
                public void onAnimationFinish() {
                    binding.loadingIndicator.animate().alpha(0).setListener(new AnimatorListener() {
                        @Override
                        public void onAnimationFinish() {
                            binding.loadingIndicator.setIndeterminate(false);
                            binding.loadingIndicator.setVisibility(View.GONE);
                        }
                    }).start();

                }
            }).start();
        }

        // setOnScrollChangeListener needs API 23, hence this check and the NewApi suppression.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            binding.webview.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                // After reaching the top or changing the toolbar, eventTimestamp is pushed 500 ms
                // ahead, and events before that time are ignored.
                private final long idleDelay = 500;
                private long eventTimestamp;

                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof ContentActivity) {
                        ContentActivity ca = (ContentActivity) activity;
                        long now = System.currentTimeMillis();
                        if (scrollY == 0) { // If at top, reveal the toolbar
                            ca.showToolbar(true, false);
                            eventTimestamp = now + idleDelay;
                        } else {
                            if (now < eventTimestamp)
                                return;
                            // Milliseconds since the last handled event; zero becomes 1 so the
                            // division below cannot divide by zero.
                            long speedTime = now - eventTimestamp;
                            eventTimestamp = now;
                            if (speedTime == 0)
                                speedTime = 1;
                            // Speed is the scroll change in pixels, scaled by the density, per ms.
                            // At density 1, a 60 px upward move over 20 ms gives -3 and shows the
                            // toolbar, while 80 px down over 20 ms gives 4 and hides it. Speeds
                            // from -1 to 3 change nothing.
                            float scrollSpeed = ((float) Display.dpToPixel(scrollY - oldScrollY)) / speedTime;
                            if (scrollSpeed < -1) {
                                ca.showToolbar(true, true);
                                eventTimestamp = now + idleDelay;
                            } else if (scrollSpeed > 3) {
                                ca.showToolbar(false, true);
                                eventTimestamp = now + idleDelay;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * The root font size is set as a percentage, e.g. activeFontSize 1.2 evaluates "(1.200000*100)
     * + '%'" to 120%; "%%" escapes the percent sign for String.format, and only bridge-safe URLs
     * are touched.
     */
    @SuppressLint("NewApi")
    private void injectFontSize(WebView view, String url) {
        if (WebViewHelper.isBridgeSafeUrl(url)) {
            view.evaluateJavascript(String.format(Locale.US,
                    "document.documentElement.style.fontSize = (%f*100) + '%%';", App.activeFontSize()), null);
        }
    }
}
