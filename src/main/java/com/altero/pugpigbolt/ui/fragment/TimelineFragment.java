/*
 * Shows one feed's story timeline in a WebView page and talks to that page through postMessage
 * scripts and JavaScript interfaces. On the first resume after a view is created, it configures
 * the WebView, adds the bridges, loads the timeline HTML and places a banner ad. When the page
 * finishes loading, a message listener is injected, the stories, theme CSS URLs and title are
 * posted down, and a watchdog waits for the page's timelineIsReady callback. Broadcast handlers
 * re-post stories, reload the page or offer a reload through a snackbar. reloadWebView resets the
 * per-load flags together, and scroll positions are kept per feed in shared preferences.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.material.snackbar.Snackbar;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.domain.Category;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.domain.ShareStory;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.domain.Timeline;
import com.altero.pugpigbolt.ui.ContentActivity;
import com.altero.pugpigbolt.ui.PaywallActivity;
import com.altero.pugpigbolt.ui.util.TimelineLoadingMaskHelper;
import com.altero.pugpigbolt.ui.views.TimelineErrorViewHelper;
import com.altero.pugpigbolt.ui.webview.PugpigBridgeService;
import com.altero.pugpigbolt.ui.webview.TimelineBridge;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.ui.webview.WebViewHelperClient;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.JSONUtils;
import com.altero.pugpigbolt.util.StringUtils;

import java.net.URL;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class TimelineFragment extends Fragment {

	/**
	 * Argument key for the feed id, which onCreateView reads.
	 */
	public static final String TIMELINE_FEED_ID = "TIMELINE_FEED_ID";
	/**
	 * Milliseconds the watchdog waits after the page loads for timelineIsReady before the error
	 * view is shown.
	 */
	private static final int timelineGuardTimeout = 15000;

	/**
	 * Filled by onCreate and additionalActions, then registered as one set in onCreateView; each
	 * handler gets the broadcast's extras.
	 */
	private final HashMap<AppBroadcastReceiver.Action, IRunnableWith<Bundle>> broadcastReceiverActions = new HashMap<>();
	private AppBroadcastReceiver localBroadcastReceiver;
	private TimelineLoadingMaskHelper loadingMaskHelper;
	/**
	 * Wall-clock milliseconds of the last SessionExpired broadcast, set back to 0 once an update
	 * has used it.
	 */
	private long lastSessionExpired;

	Timeline timeline = null;
	protected ViewGroup adContainerView = null;
	protected WebView webView = null;
	protected TimelineErrorViewHelper errorViewHelper = null;

	private ShareStory shareHelper;
	/**
	 * Set by the first page-finished callback of a load, so stories are posted only once per load.
	 */
	private boolean isPageReady = false;
	private boolean isTimelineReady = false;
	/**
	 * True when the last post carried at least one story; update broadcasts use it to choose
	 * between re-posting stories and reloading the page.
	 */
	private boolean hasSentStories = false;
	/**
	 * Starts true and stays true until the first onResume.
	 */
	protected boolean isPaused = true;
	protected boolean isSavedTimeline = false;
	/**
	 * Guards initTimeline so the WebView is configured once per created view.
	 */
	private boolean didInitialise = false;
	/**
	 * The pending watchdog timer, kept so reloadWebView can cancel it.
	 */
	private Runnable watchdog = null;
	protected boolean didAddBridge = false;

	public TimelineFragment() {
		shareHelper = new ShareStory();
	}


	protected String getTitle() {
		return timeline != null ? timeline.getTitle() : "";
	}

	protected String getAnalyticsScreenName() {
		return getAnalyticsScreenBase() + "/" + (timeline != null ? timeline.getFeedId() : "UNKNOWN");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// True for SavedTimelineFragment and its subclasses; it selects the saved timeline, skips
		// the watchdog and changes the external-link analytics label.
		isSavedTimeline = (this instanceof SavedTimelineFragment);

		broadcastReceiverActions.put(AppBroadcastReceiver.Action.SavedTimelineUpdated, new IRunnableWith<Bundle>() {
			@Override
			public void run(Bundle extra) {
				if (timeline == null)
					return;

				// A change to the saved timeline posts fresh stories without restoring the scroll
				// position.
				updateTimeline(false);
			}
		});

		// Feed-specific handlers are added after the shared saved-timeline handler.
		additionalActions();
	}

	void additionalActions()
	{
		broadcastReceiverActions.put(AppBroadcastReceiver.Action.TimelineUpdated, new IRunnableWith<Bundle>() {
			@Override
			public void run(Bundle extra) {
				if (timeline == null)
					return;

				String feedId = extra.getString("feedId");
				// Broadcasts for other feeds, or broadcasts without a feedId extra, are ignored.
				if (feedId != null && feedId.equals(timeline.getFeedId())) {
					// The app may have rebuilt its timelines since this page was made, so the page
					// works from the app's current timeline for its feed.
					Timeline current = App.getTimelineByFeedId(feedId);
					if (current != null)
						timeline = current;
					boolean hasChanged = extra.getBoolean("hasChanged");
					boolean hasUpdated = extra.getBoolean("hasUpdated");

					App.getLog().i("Timeline updated: feedId:%s sent?%s changed?%s updated?%s", feedId, hasSentStories, hasChanged, hasUpdated);

					// The page gets stories in place if it has none yet or the broadcast says
					// hasUpdated, and scroll is restored only when hasChanged is set. Otherwise
					// only hasChanged leads to action: a paused fragment reloads quietly and a
					// visible one reloads or offers a snackbar. With stories sent and nothing
					// changed, nothing happens.
					if (!hasSentStories || hasUpdated) {
						updateTimeline(hasChanged);
					}
					else if (hasChanged && getContext() != null) {
						if (isPaused) {
							reloadWebView();
						}
						else {
							// skip the toast and reload directly if the session has only just expired
							if ((new Date()).getTime() - lastSessionExpired < 2000) {
								lastSessionExpired = 0;
								reloadWebView();
							}
							else {
								Activity activity = getActivity();
								if (activity != null) {
									// An indefinite snackbar stays until its action is tapped or
									// it is dismissed, and it is anchored to the host activity's
									// outer_frame.
									Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.outer_frame), StringUtils.getLocalisableString(R.string.toast_new_stories), Snackbar.LENGTH_INDEFINITE);
									snackbar.setAction(StringUtils.getLocalisableString(R.string.toast_new_stories_action), new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											reloadWebView();
										}
									});
									snackbar.show();
								}
							}
						}
					}
				}
			}
		});

		// just keep note of this for the check detailed above
		broadcastReceiverActions.put(AppBroadcastReceiver.Action.SessionExpired, new IRunnableWith<Bundle>() {
			@Override
			public void run(Bundle extra) {
				if (timeline == null)
					return;

				lastSessionExpired = (new Date()).getTime();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without arguments the id stays empty and no feed lookup is made.
		String feedId = "";
		if (getArguments() != null) {
			feedId = getArguments().getString(TIMELINE_FEED_ID);
		}

		if (isSavedTimeline) {
			timeline = App.getSavedTimeline();
		}
		else if (!TextUtils.isEmpty(feedId)) {
			timeline = App.getTimelineByFeedId(feedId);
		}
		if (timeline == null && !isSavedTimeline) App.getLog().w("ERROR failed to match known timeline", feedId);

		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_timeline, container, false);
		webView = rootView.findViewById(R.id.timeline_webview);
		// A new WebView is set up again on the next resume.
		didInitialise = false;
		adContainerView = rootView.findViewById(R.id.timeline_advert_container);

		errorViewHelper = new TimelineErrorViewHelper(rootView.findViewById(R.id.timeline_error));
		// Retry stops any load in progress, then reloads, which also resets the ready flags and
		// restarts the loading mask.
		errorViewHelper.retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.stopLoading();
				reloadWebView();
			}
		});

		if (getContext() != null) {
			// Registered for each created view and unregistered in onDestroyView, so broadcasts
			// that arrive while no view exists are not handled.
			localBroadcastReceiver = AppBroadcastReceiver.register(getContext(), broadcastReceiverActions);
		}

		loadingMaskHelper = new TimelineLoadingMaskHelper(rootView.findViewById(R.id.loading_indicator), App.getTheme().getTimeline_backgroundColour());
		loadingMaskHelper.startAnimating();

		// Keyed by this fragment's hash code so that onDestroyView removes the same listener. On
		// each auth change, the page's authorisation-status getter script is run.
		App.getAuth().addOnAuthChanged(this.hashCode(), new IRunnableWith<String>() {
			@Override
			public void run(String message) {
				webView.evaluateJavascript(PugpigBridgeService.getScriptToCall(PugpigBridgeService.GetterMethod.AUTHORISATION_STATUS), null);
			}
		});
		return rootView;
	}

	@Override
	public void onDestroyView() {
		if (localBroadcastReceiver != null) {
			localBroadcastReceiver.unregister();
		}
		App.getAuth().removeOnAuthChanged(this.hashCode());
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();

		isPaused = true;
		if (webView != null) {
			webView.onPause();
		}
		// The scroll offset is saved on every pause so the next post with restoreScroll can put it
		// back.
		if (timeline != null && webView != null) {
			setScrollPosition(timeline.getFeedId(), webView.getScrollY());
		}

		if (loadingMaskHelper != null)
			loadingMaskHelper.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		App.getAnalytics().setScreen(getActivity(), getAnalyticsScreenName(), timeline != null ? timeline.getFeedId() : null, null);

		isPaused = false;
		if (webView != null) {
			// Initialisation waits for resume, and onCreateView clears didInitialise, so each new
			// view is set up here once.
			if (!didInitialise) {
				initTimeline();
			}

			webView.onResume();
		}

		if (loadingMaskHelper != null)
			loadingMaskHelper.resume();
	}

	/**
	 * Scrolls the WebView itself, not an element inside the page.
	 */
	public void scrollToTop() {
		webView.scrollTo(0, 0);
	}


	/**
	 * The flags are cleared before loading so that the new load's page-finished callback injects
	 * the listener and posts stories again. Removing the watchdog stops an old timer from showing
	 * an error over the new load. This method needs a non-null timeline.
	 */
	private void reloadWebView() {
		isPageReady = false;
		isTimelineReady = false;
		hasSentStories = false;
		didAddBridge = false;

		webView.removeCallbacks(watchdog);
		errorViewHelper.hide();
		loadingMaskHelper.startAnimating();
		// The timeline HTML URL goes through the timeline's own URL rewriter, the same rewriter
		// used for the CSS URLs.
		webView.loadUrl(timeline.getUrlRewriter().noxyURL(App.getBoltTimelineHtmlUrl()));
	}

	private void initTimeline() {
		// With no timeline, didInitialise stays false, so every resume tries again and the page
		// stays unloaded.
		if (timeline == null || didInitialise) {
			return;
		}
		didInitialise = true;

		WebViewHelper.configureWebView(getActivity(), webView, getTitle(), false);
		final TimelineBridge legacyBridge = timelineBridgeInterface();
		// Two interfaces are added: pugpigBridgeService, which forwards analytics to the legacy
		// bridge, and "bridge", which the injected message listener calls by action name.
		webView.addJavascriptInterface(new PugpigBridgeService() {
			@Override
			@JavascriptInterface
			public void trackAnalyticsEvent(String json) {
				legacyBridge.trackAnalyticsEvent(json);
			}

			@Override
			@JavascriptInterface
			public void playAudio(String payloadJson) {
				// The payload's story object, name and url are handed to the audio player together
				// with this fragment's root view.
				if (payloadJson != null) {
					JSONObject payload = JSONUtils.parse(payloadJson);
					App.startAudioPlayer(getView(), payload.optJSONObject("story"), payload.optString("name"), payload.optString("url"));
				}
			}
		}, "pugpigBridgeService");
		webView.addJavascriptInterface(legacyBridge, "bridge");

		WebViewHelperClient currentClient = new WebViewHelperClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				TimelineFragment.this.onPageLoaded();
			}

			@Override
			public boolean onWebViewUrlLoading(WebView view, String url) {
				// The base client gets the first chance. Only URLs it leaves unhandled are passed
				// to launchUrl, and a successful launch is recorded as an opened external link.
				boolean handled = super.onWebViewUrlLoading(view, url);

				if (!handled) {
					handled = WebViewHelperClient.launchUrl(getActivity(), view, url);

					if (handled) {
						App.getAnalytics().trackExternalLinkOpened(url, isSavedTimeline ? "SavedTimeline" : "Timeline", null, null);
						App.getLog().i("Timeline external open %s", url);
					}
				}

				return handled;
			}

			@Override
			public void onWebViewReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onWebViewReceivedError(view, errorCode, description, failingUrl);

				App.getLog().i("Timeline load error %d %s / %s", errorCode, description, failingUrl);

				String viewUrl = view.getUrl();
				// An error is shown only when the main page URL fails before the timeline is
				// ready; failures of sub-resources and late errors are only logged.
				if (!isTimelineReady && viewUrl != null && viewUrl.equals(failingUrl))	{
					showError();
				}
			}
		};
		webView.setWebViewClient(currentClient);

		reloadWebView();

		setAdvert();
	}

	private void onPageLoaded() {
		// Without this flag, a second page-finished callback in the same load would add a second
		// listener, and each message would be forwarded twice.
		if (!didAddBridge) {
			// forward "up" messages from the page to the legacy bridge
			webView.evaluateJavascript("window.addEventListener('message', function (event) { if (event.origin !== window.location.origin) { return } if (!event.data || event.data.bolt !== 'up') { return } console.log([event.data.action, event.data.payload]); window.bridge[event.data.action](JSON.stringify(event.data.payload)); });", null);
			didAddBridge = true;
		}

		// Only the first finished callback per load posts stories, with the saved scroll position
		// restored.
		if (!isPageReady && timeline != null) {
			isPageReady = true;
			updateTimeline(true);

			if (!isSavedTimeline && !isTimelineReady) {
				// This is a watchdog. If timelineIsReady has not arrived 15000 ms after the page
				// loaded, the error view is shown. isTimelineReady is read when the timer fires,
				// and a reload in between cancels it. Saved timelines are never guarded.
				webView.postDelayed(watchdog = new Runnable() {
					@Override
					public void run() {
						if (!isTimelineReady) {
							App.getLog().d("Timeline %s failed to load content (watchdog) - should reset timelines?", timeline.getFeedId());
							showError();
						}
					}
				}, timelineGuardTimeout);
			}
		}
	}

	/**
	 * Reached on the UI thread through timelineIsReady; the flag it sets is read by the watchdog
	 * and the error handler.
	 */
	private void onTimelineReady() {
		App.getLog().d("Timeline %s successfully loaded content", timeline.getFeedId());
		isTimelineReady = true;

		loadingMaskHelper.stopAnimating();
	}


	private void updateTimeline(boolean restoreScroll) {
		// An empty timeline counts as not sent, so the next TimelineUpdated broadcast posts
		// stories again instead of reloading.
		hasSentStories = (timeline != null) && timeline.length() > 0;

		App.getLog().d("TimelineFragment:%s: updateTimeline", getTitle());

		// Example: CSS URLs a and b produce ["a'","b'"], where each entry is rewritten by
		// localizeURLForTimeline; an empty list produces [].
		StringBuilder themeURLs = new StringBuilder().append("[");
		boolean isFirst = true;
		for (URL cssURL : App.getConfig().timelineCSSURLs) {
			if (!isFirst) {
				themeURLs.append(',');
			}
			isFirst = false;
			themeURLs.append('\"').append(localizeURLForTimeline(cssURL)).append('\"');
		}
		themeURLs.append(']');

		// Posts a "down" setStories message to the page with the '*' target origin. The stories
		// JSON and the theme array are inserted as-is, and the title is escaped with
		// JSONObject.quote.
		String timelineScript = "postMessage({" +
				"\"bolt\": \"down\", " +
				"\"action\": \"setStories\", " +
				"\"payload\": {" +
				"   \"stories\": " + timeline.getJSON() + "," +
				"   \"themeURL\": " + themeURLs.toString() + "," +
				"   \"timelineType\": " + JSONObject.quote(getTitle()) +
				"}" +
				"}, '*');";

		webView.evaluateJavascript(timelineScript, null);
		if (restoreScroll) {
			// Reads the saved offset for the feed, or 0 if none was ever saved.
			webView.setScrollY(getScrollPosition(timeline.getFeedId()));
		}
	}

	/**
	 * An ad is added only when every lookup succeeds: timeline, container, a non-empty feed id, a
	 * known feed, a category with the ad-unit scheme and a non-empty term. Otherwise the container
	 * keeps its layout visibility.
	 */
	protected void setAdvert() {
		if (timeline == null || adContainerView == null) {
			return;
		}

		String feedId = timeline.getFeedId();
		if (TextUtils.isEmpty(feedId)) {
			return;
		}

		FeedReference feed = App.getFeedByFeedId(feedId);

		if (feed == null) {
			return;
		}
		Category unitIdCategory = feed.categoryWithScheme("http://schema.pugpig.com/dfpadunitid");
		if (unitIdCategory == null) {
			return;
		}
		String unitId = unitIdCategory.term;
		if (TextUtils.isEmpty(unitId)) {
			return;
		}

		PublisherAdView adView = new PublisherAdView(getActivity());
		adView.setAdSizes(AdSize.BANNER);
		adView.setAdUnitId(unitId);
		// Every request carries the same fixed targeting keys.
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
				.addCustomTargeting("platform", "app")
				.addCustomTargeting("site", "mobile")
				.addCustomTargeting("position", "bottom_leaderboard")
				.build();
		adView.loadAd(adRequest);
		adContainerView.addView(adView);
		adContainerView.setVisibility(View.VISIBLE);
	}

	protected void showError() {
		loadingMaskHelper.stopAnimating();
		// The message depends on connectivity: a timeout text when online and the offline text
		// otherwise. The page is then replaced by a blank one under the error view.
		errorViewHelper.message.setText(StringUtils.getLocalisableString(App.getDevice().isConnected() ? R.string.timeline_loading_error_readytimeout : R.string.not_online_message));
		errorViewHelper.fadeIn();
		webView.stopLoading();
		webView.loadUrl("about:blank");
	}

	/**
	 * Rewrites through the same rewriter as the timeline HTML, so the page requests the CSS
	 * through the same path.
	 */
	String localizeURLForTimeline(URL url) {
		return timeline.getUrlRewriter().noxyURL(url.toExternalForm());
	}


	/**
	 * One preferences file is shared by all feeds and keyed by feed id; apply writes
	 * asynchronously.
	 */
	public static void setScrollPosition(String feedId, int position) {
		App.getSharedPreferences("com.altero.pugpigbolt.ui.timeline.scroll")
				.edit()
				.putInt(feedId, position)
				.apply();
	}

	private static int getScrollPosition(String feedId) {
		return App.getSharedPreferences("com.altero.pugpigbolt.ui.timeline.scroll")
				.getInt(feedId, 0);
	}

	/**
	 * WebView calls these methods from JavaScript on a background thread, not the UI thread.
	 */
	private TimelineBridge timelineBridgeInterface() {
		return new TimelineBridge() {
			@Override
			@JavascriptInterface
			public void viewArticle(String storyJson) {
				if (storyJson != null) {
					Story tappedStory = new Story(storyJson);
					// A locked story with no URL opens the paywall; any other story opens the
					// content screen with the raw JSON.
					if (tappedStory.isLocked() && TextUtils.isEmpty(tappedStory.getUrl())) {
						PaywallActivity.start(getActivity());
					}
					else {
						ContentActivity.start(getActivity(), getAnalyticsScreenBase(), storyJson);
					}
				}
			}

			@Override
			@JavascriptInterface
			public void setSaved(String payloadJson) {
				if (payloadJson != null) {
					JSONObject payload = JSONUtils.parse(payloadJson);
					Story selectedStory = new Story(payload.optJSONObject("story"));

					// Toggles by XId: a saved story is removed and an unsaved one is added.
					if (App.getSavedTimeline().isSaved(selectedStory.getXId())) {
						App.getSavedTimeline().remove(selectedStory);
					}
					else {
						App.getSavedTimeline().add(selectedStory);
					}
				}
			}

			@Override
			@JavascriptInterface
			public void setRead(String storyJson) { }

			@Override
			@JavascriptInterface
			public void trackAnalyticsEvent(String json) {
				/* json = {"type": eventType, "story": storyJson, "index": storyIndex} */
				if (json != null) {
					JSONObject payload = JSONUtils.parse(json);
					String type = payload.optString("type");
					JSONObject storyJSON = payload.optJSONObject("story");
					Story selectedStory = new Story(storyJSON);
					// A missing index falls back to -1 and is reported as null.
					int index = payload.optInt("index", -1);

					// The screen label is "/Latest" when the story is marked as the latest and "/"
					// plus the title otherwise.
					App.getAnalytics().trackSendAnalyticsEvent(storyJSON.optBoolean("isLatestStory", false) ? "/Latest" : "/" + getTitle(), type, selectedStory.getFeedId(), selectedStory, (index != -1 ? Integer.valueOf(index) : null));
				}
			}

			@Override
			@JavascriptInterface
			public void shareStory(String storyJson) {
				if (storyJson != null && shareHelper != null) {
					shareHelper.shareItem(new Story (storyJson));
				}
			}

			@Override
			@JavascriptInterface
			public void addToCalendar(String storyJson) {
				if (storyJson != null && shareHelper != null) {
					shareHelper.addToCalendar(new Story (storyJson));
				}
			}

			@Override
			@JavascriptInterface
			public void timelineIsReady(final String json) {
				if (json != null && getActivity() != null) {
					// Moves to the UI thread because onTimelineReady touches views. The page's
					// reported version is recorded app-wide first.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							JSONObject data = JSONUtils.parse(json);
							App.setBoltWebVersion(data.optString("version"));
							TimelineFragment.this.onTimelineReady();
						}
					});
				}
			}
		};
	}

	/**
	 * Base path for the analytics screen name, also passed to the content screen; a subclass can
	 * override it.
	 */
	protected String getAnalyticsScreenBase() {
		return "/Timeline";
	}
}
