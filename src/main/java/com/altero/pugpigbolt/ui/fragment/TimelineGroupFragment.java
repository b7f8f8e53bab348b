/*
 * Shows one timeline group as a swipeable pager of feeds with a matching tab bar, or shows a
 * loading mask or an error message while the group has no active feeds. onCreateView either shows
 * the feeds at once or registers a broadcast receiver that waits for FeedsUpdated. showFeeds then
 * unregisters that receiver, builds the pager and tabs, and reselects the feed last chosen for the
 * group. The pager and the tab bar keep each other in step through listeners. The selected feed id
 * is written to shared preferences on pause and on state save, under a key built from the group
 * name.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.databinding.FragmentTimelinegroupBinding;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.ui.adapter.TimelinePagerAdapter;
import com.altero.pugpigbolt.ui.util.TimelineLoadingMaskHelper;
import com.altero.pugpigbolt.ui.views.TimelineErrorViewHelper;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class TimelineGroupFragment extends Fragment {

	/**
	 * Argument key and saved-state key for the group name; using the same key in both bundles lets
	 * onCreateView read from either one.
	 */
	private static final String GROUP = "TIMELINE_GROUP";
	/**
	 * Prefix of the per-group preference key; group "news" gives the key
	 * "TGF_SELECTED_FEEDID_news".
	 */
	private static final String STATE_SELECTED_FEED_ID = "TGF_SELECTED_FEEDID";

	private FragmentTimelinegroupBinding binding;
	private String group;
	/**
	 * Non-null only while waiting for feeds: showFeeds and onDestroy null it after unregistering,
	 * and the FeedsUpdated callback checks for null so the pager is not built twice.
	 */
	private AppBroadcastReceiver localBroadcastReceiver;
	/**
	 * Non-null only while the loading animation runs; onResume uses this to choose between
	 * resuming the mask and scrolling the tab bar.
	 */
	private TimelineLoadingMaskHelper loadingMaskHelper;

	public static TimelineGroupFragment create(String group) {
		TimelineGroupFragment fragment = new TimelineGroupFragment();

		Bundle args = new Bundle();
		args.putString(GROUP, group);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		binding = DataBindingUtil.inflate(inflater, R.layout.fragment_timelinegroup, container, false);
		binding.setTheme(App.getTheme());

		HashMap<AppBroadcastReceiver.Action, IRunnableWith<Bundle>> map = new HashMap<>();
		map.put(AppBroadcastReceiver.Action.FeedsUpdated, new IRunnableWith<Bundle>() {
			@Override
			public void run(Bundle extras) {
				// getActivity is null once the fragment is detached, so a late broadcast is
				// dropped.
				Activity activity = getActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Shows the group's feeds once they have arrived, as onCreateView does.
							ArrayList<FeedReference> feeds = App.getActiveFeeds(group);
							if (!feeds.isEmpty() && localBroadcastReceiver != null) {
								if (loadingMaskHelper != null)
									loadingMaskHelper.pause();
								loadingMaskHelper = null;
								binding.timelinegroupError.setVisibility(View.GONE);
								showFeeds(feeds);
							}
						}
					});
				}
			}
		});
		// Registered before the group is read; the callback only reads group later, on the UI
		// thread, by which point it has been set.
		localBroadcastReceiver = AppBroadcastReceiver.register(getActivity(), map);

		// Saved state wins over arguments, since onSaveInstanceState writes the group under the
		// same key; with neither, the group is the empty string.
		Bundle args = savedInstanceState;
		if (args == null)
			args = getArguments();
		group = args != null ? args.getString(GROUP) : "";

		//Show a content loading view while we wait
		ArrayList<FeedReference> feeds = App.getActiveFeeds(group);
		if (feeds.isEmpty()) {

			//if there are no feeds which match the group, but feeds exist in the settings, we have an error.
			if (!App.getFeeds(group).isEmpty()) {
				TimelineErrorViewHelper errorViewHelper = new TimelineErrorViewHelper(binding.timelinegroupError);

				//hide the title and the retry button
				errorViewHelper.title.setVisibility(View.INVISIBLE);
				errorViewHelper.retryButton.setVisibility(View.INVISIBLE);

				// The auth provider's subscription message is preferred when third-party auth is
				// on; an empty result falls back to the localised no-timelines text.
				String message = "";
				if (App.getAuth().isThirdPartyEnabled())
					message = App.getAuth().subscriptionMessage();
				if (TextUtils.isEmpty(message))
					message = StringUtils.getLocalisableString(R.string.timeline_loading_error_notimelines);

				errorViewHelper.message.setText(message);
				errorViewHelper.fadeIn();

				binding.loadingIndicator.setVisibility(View.GONE);
			} else {
				// The group has no configured feeds yet, so an animated mask over the timeline
				// background colour stays up until FeedsUpdated delivers some.
				loadingMaskHelper = new TimelineLoadingMaskHelper(binding.loadingIndicator, App.getTheme().getTimeline_backgroundColour());
				loadingMaskHelper.startAnimating();
			}
		} else {
			showFeeds(feeds);
		}

		return binding.getRoot();
	}

	private void showFeeds(ArrayList<FeedReference> feeds) {
		// Unregistering first stops a later FeedsUpdated from rebuilding the pager; callers must
		// therefore hold a non-null receiver.
		localBroadcastReceiver.unregister();
		localBroadcastReceiver = null;

		binding.loadingIndicator.setVisibility(View.GONE);

		configureTimelinePager(feeds);
		configureTabBar(group);

		// Runs after the tab listener is attached, so selecting the stored tab also moves the
		// pager to that page.
		restorePersistentState();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (localBroadcastReceiver != null) { //ensure unregistered
			localBroadcastReceiver.unregister();
			localBroadcastReceiver = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// While the mask exists the feeds are not shown, so there is no tab bar to scroll.
		if (loadingMaskHelper != null) {
			loadingMaskHelper.resume();
		} else {
			//keep the tab bar scrolled to the selected tab
			int selectedTabIndex = binding.tabbar.getSelectedTabPosition();
			if (selectedTabIndex != -1) {
				TabLayout.Tab currentTab = binding.tabbar.getTabAt(selectedTabIndex);
				if (currentTab != null) {
					// Posted so that the scroll runs after the tab bar's pending layout.
					binding.tabbar.post(new Runnable() {
						@Override
						public void run() {
							binding.tabbar.setScrollPosition(currentTab.getPosition(), 0, true);
						}
					});
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (loadingMaskHelper != null)
			loadingMaskHelper.pause();

		savePersistentState();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the argument key, so onCreateView reads it back from the saved bundle.
		outState.putString(GROUP, group);

		savePersistentState();
	}

	public void scrollToTop() {
		// The adapter is null until showFeeds has run, and activeFragment may be null; in either
		// case nothing happens.
		TimelinePagerAdapter adapter = (TimelinePagerAdapter)binding.viewpager.getAdapter();
		if (adapter != null && adapter.activeFragment != null) {
			adapter.activeFragment.scrollToTop();
		}
	}

	/**
	 * Lets other code choose which feed a group opens on; restorePersistentState reads the value
	 * the next time this group's feeds are shown. apply writes asynchronously.
	 */
	public static void setActiveFeedForGroup(String groupName, String feedId) {
		SharedPreferences prefs =
			App.getSharedPreferences();

		prefs.edit()
			.putString(STATE_SELECTED_FEED_ID + "_" + groupName, feedId)
			.apply();
	}

	private void savePersistentState() {

		int selectedTabIndex = binding.tabbar.getSelectedTabPosition();
		// A tab index maps straight to a feed id because configureTabBar creates one tab per
		// adapter page, in order.
		String feedId = selectedTabIndex != -1 ? ((TimelinePagerAdapter)binding.viewpager.getAdapter()).getFeedId(selectedTabIndex) : "";
		// With no tabs yet, the stored selection is kept.
		if (selectedTabIndex != -1)
			setActiveFeedForGroup(group, feedId);
	}

	private void restorePersistentState() {

		SharedPreferences prefs =
			App.getSharedPreferences();

		String feedId = prefs.getString(STATE_SELECTED_FEED_ID + "_" + group, null);

		//try to re-open the last open
		TimelinePagerAdapter adapter = (TimelinePagerAdapter)binding.viewpager.getAdapter();
		// With no stored id the lookup gets null; an index that matches no tab makes getTabAt
		// return null, which leaves the first tab, selected when it was added, in place.
		int selectedIndex = adapter.indexOfFeedId(feedId);

		TabLayout.Tab currentTab = binding.tabbar.getTabAt(selectedIndex);
		if (currentTab != null) {
			currentTab.select();
			binding.tabbar.post(new Runnable() {
				@Override
				public void run() {
					binding.tabbar.setScrollPosition(currentTab.getPosition(), 0, true);
				}
			});
		}
	}

	private void configureTimelinePager(ArrayList<FeedReference> feeds) {
		TimelinePagerAdapter adapter = new TimelinePagerAdapter(getChildFragmentManager(), feeds);

		// Keeps one page on either side of the current one alive.
		binding.viewpager.setOffscreenPageLimit(1);
		binding.viewpager.setAdapter(adapter);
		// With a single feed there is nothing to swipe to, and the tab bar is hidden as well.
		if (feeds.size() == 1)
			binding.viewpager.setScrollingEnabled(false);

		binding.viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// After a tab tap has moved the pager, that tab is already selected; selecting it
				// again would fire onTabReselected and scroll the feed to its top.
				if (binding.tabbar.getSelectedTabPosition() != position) {
					binding.tabbar.getTabAt(position).select();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void configureTabBar(String group) {
		binding.tabbar.setSelectedTabIndicatorColor(App.getTheme().getTimelinepicker_tintColour());
		binding.tabbar.setTabTextColors(App.getTheme().getTimelinepicker_font_colour(),
				App.getTheme().getTimelinepicker_selected_font_colour());

		TimelinePagerAdapter adapter = (TimelinePagerAdapter)binding.viewpager.getAdapter();
		// One tab per adapter page, so tab and page positions match.
		int feedCount = adapter.getCount();

		//Setup new tabs based on the selected group
		for (int ii = 0; ii < feedCount; ++ii) {
			TabLayout.Tab tab = binding.tabbar.newTab();

			TextView textView = new TextView(App.getContext());
			textView.setText(adapter.getPageTitle(ii));

			textView.setMaxLines(1);
			textView.setSingleLine(true);
			textView.setEllipsize(TextUtils.TruncateAt.END);

			//use custom view to allow tab titles to be longer than default
			tab.setCustomView(textView);

			// Added first, as adding selects the first tab.
			binding.tabbar.addTab(tab);
			// Styled here because the selection listener is only added further down, so the first
			// tab's automatic selection fires no callback.
			updateTab(tab, tab.isSelected());
		}

		//Apply some UI features
		//Only show tabs if required
		if (App.getFeeds(group).size() <= 1) { //Single feed: hide the tab bar and restore the toolbar elevation
			binding.tabbar.setVisibility(View.GONE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				((AppCompatActivity)getActivity()).getSupportActionBar().setElevation(getResources().getDimension(R.dimen.toolbar_elevation));
		} else {
			binding.tabbar.setVisibility(View.VISIBLE);

			//Remove the elevation from the main toolbar.  This has the effect of making the toolbar/tabbar appear to be a single unit
			//instead of the switcher having its own background
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				((AppCompatActivity)getActivity()).getSupportActionBar().setElevation(0.0f);
		}

		//Behaviour
		binding.tabbar.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			// Moves the pager to the tapped tab; onPageSelected covers the opposite direction.
			public void onTabSelected(TabLayout.Tab tab) {
				updateTab(tab, true);
				binding.viewpager.setCurrentItem(tab.getPosition());
			}

			public void onTabUnselected(TabLayout.Tab tab) {
				updateTab(tab, false);
			}

			// Tapping the current tab again scrolls the visible feed to its top.
			public void onTabReselected(TabLayout.Tab tab) {
				scrollToTop();
			}
		});
	}

	/**
	 * Applies the theme's selected or unselected styling to the tab's icon, if it has one, and to
	 * the custom TextView set in configureTabBar.
	 */
	private void updateTab(TabLayout.Tab tab, boolean selected) {

		// get the tabs icon and tint it
		Drawable icon = tab.getIcon();

		//tabs may have no icon, in which case null is returned
		if (icon != null) {
			icon.clearColorFilter();

			if (selected) {
				// SRC_ATOP tints only the icon's drawn pixels and keeps its transparency.
				icon.setColorFilter(App.getTheme().getTimeline_tabbar_selectedTintColour(), PorterDuff.Mode.SRC_ATOP);
			} else {
				icon.setColorFilter(App.getTheme().getTimeline_tabbar_tintColour(), PorterDuff.Mode.SRC_ATOP);
			}
		}

		// Tabs without a custom view keep their default text styling.
		TextView textView = (tab.getCustomView() != null) ? (TextView)tab.getCustomView() : null;
		if (textView != null) {
			if (selected) {
				textView.setTextColor(App.getTheme().getTimelinepicker_selected_font_colour());
				textView.setTypeface(App.getTheme().getTimelinepicker_selected_font());
			} else {
				textView.setTextColor(App.getTheme().getTimelinepicker_font_colour());
				textView.setTypeface(App.getTheme().getTimelinepicker_font());
			}
		}
	}
}
