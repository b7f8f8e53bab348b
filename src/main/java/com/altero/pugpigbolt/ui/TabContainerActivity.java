/*
 * Hosts the main tabbed screen, where bottom navigation items are built from the configured tabs
 * and each selection swaps a fragment into the content view. Each item id is the tab's index plus
 * R.id.menu_base, and every handler subtracts that base to index App.getConfig().tabs. Setup waits
 * until the app reports ready, listening for a local broadcast if it is not ready yet. The bar is
 * then filled, the last chosen tab is restored by name from shared preferences, and the listeners
 * are attached. The name is saved on pause and on state save.
 */
package com.altero.pugpigbolt.ui;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.databinding.ActivityTabcontainerBinding;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.fragment.SavedTimelineFragment;
import com.altero.pugpigbolt.ui.fragment.SettingsFragment;
import com.altero.pugpigbolt.ui.fragment.TimelineGroupFragment;
import com.altero.pugpigbolt.ui.fragment.WebViewFragment;
import com.altero.pugpigbolt.ui.util.ActionBarHelper;
import com.altero.pugpigbolt.ui.util.GooglePlayServicesUpdateBaseActivity;
import com.altero.pugpigbolt.ui.util.MenuUtils;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.StringUtils;

import java.util.HashMap;

public class TabContainerActivity extends GooglePlayServicesUpdateBaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener,
	BottomNavigationView.OnNavigationItemReselectedListener {
	/**
	 * Preference key for the last selected tab. A name is stored rather than an id, so the choice
	 * still matches after the tab order in the config changes.
	 */
	private static final String STATE_SELECTED_TAB_NAME = "TCSA_SELECTED_TAB_NAME";

	private ActivityTabcontainerBinding binding;
	/**
	 * This is true from creation and after onPostResume, and false after onStop. While it is
	 * false, tab switches commit allowing state loss, because a plain commit after the state has
	 * been saved would throw.
	 */
	private boolean canPerformLosslessCommit;

	private AppBroadcastReceiver localBroadcastReceiver;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		binding = DataBindingUtil.setContentView(this, R.layout.activity_tabcontainer);
		binding.setTheme(App.getTheme());

		setSupportActionBar(binding.toolbar);

		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);

		Drawable drawable = App.getTheme().getTimeline_toolbarImage();
		if (null != drawable) {
			ActionBarHelper.setLogoForActionBar(this, getSupportActionBar(), drawable);
		}

		clearFragments();
		canPerformLosslessCommit = true;

		// When the app is not yet ready, setup is deferred to the AppIsReady broadcast. The
		// receiver is kept so that onDestroy can unregister it.
		if (App.isReady()) {
			setupWhenAppIsReady();
		} else {
			HashMap<AppBroadcastReceiver.Action, IRunnableWith<Bundle>> actions = new HashMap<AppBroadcastReceiver.Action, IRunnableWith<Bundle>>();
			actions.put(AppBroadcastReceiver.Action.AppIsReady, new IRunnableWith<Bundle>() {
				@Override
				public void run(Bundle data) {
					setupWhenAppIsReady();
				}
			});
			localBroadcastReceiver = AppBroadcastReceiver.register(this, actions);
		}
	}

	private void setupWhenAppIsReady() {
		// The bar must be filled before the restore step, because the restore searches its menu.
		// The listeners are attached last, so the explicit select call made during restore loads
		// the fragment only once.
		configureNavigationBar();
		restorePersistentState();

		binding.navigationbar.setOnNavigationItemSelectedListener(this);
		binding.navigationbar.setOnNavigationItemReselectedListener(this);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

		canPerformLosslessCommit = true;
	}

	@Override
	protected void onStop() {
		super.onStop();

		canPerformLosslessCommit = false;
	}

	@Override
	protected void onDestroy() {
		// A receiver exists only when the app was not ready at creation.
		if (null != localBroadcastReceiver) {
			localBroadcastReceiver.unregister();
			localBroadcastReceiver = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		savePersistentState();
	}

	@Override
	protected void onPause() {
		super.onPause();
		savePersistentState();
	}

	private void savePersistentState() {
		int selectedItemId = binding.navigationbar.getSelectedItemId();
		String customTabName = "";
		// An item id of 0 means nothing is selected, and the stored name is kept.
		if (selectedItemId != 0) {
			// For example, item id R.id.menu_base + 2 maps to tabs.get(2), and that tab's name is
			// stored.
			customTabName = App.getConfig().tabs.get(selectedItemId - R.id.menu_base).name;
			setSelectedTabName(customTabName);
		}
	}

	/**
	 * This is static, so a tab name can be stored without an instance and is picked up the next
	 * time the state is restored. apply writes asynchronously.
	 */
	public static void setSelectedTabName(String customTabName) {
		App.getSharedPreferences().edit().putString(STATE_SELECTED_TAB_NAME, customTabName).apply();
	}

	private void restorePersistentState() {
		// This is null when nothing has been stored. No tab name equals null, so the lookup then
		// returns no item.
		String selectedTab = App.getSharedPreferences().getString(STATE_SELECTED_TAB_NAME, null);

		MenuItem item = findTabByName(selectedTab);
		// Falls back to the first item when the stored name is missing or no longer configured. An
		// empty menu leaves nothing selected.
		if (null == item && binding.navigationbar.getMenu().size() > 0) {
			item = binding.navigationbar.getMenu().getItem(0);
		}

		if (null != item) {
			binding.navigationbar.setSelectedItemId(item.getItemId());
			// This is called directly because the listeners are not attached yet, so
			// setSelectedItemId only marks the item.
			onNavigationItemSelected(item);
		}
	}

	private void configureNavigationBar() {
		BottomNavigationView bar = binding.navigationbar;
		if (null == bar)
			return;

		BoltTheme theme = App.getTheme();

		bar.setBackgroundColor(theme.getTimeline_tabbar_backgroundColour());

		// The first state set that matches wins, so checked items get the selected tint. The empty
		// set matches everything else and gives the normal tint.
		int states[][] = new int[][]{
			new int[]{android.R.attr.state_checked},
			new int[]{}
		};

		int textColors[] = new int[]{
			theme.getTimeline_tabbar_selectedTintColour(),
			theme.getTimeline_tabbar_tintColour()
		};

		ColorStateList textList = new ColorStateList(states, textColors);
		bar.setItemTextColor(textList);

		int iconColours[] = new int[]{
			theme.getTimeline_tabbar_selectedTintColour(),
			theme.getTimeline_tabbar_tintColour()
		};
		ColorStateList iconColourList = new ColorStateList(states, iconColours);
		bar.setItemIconTintList(iconColourList);

		Menu menu = bar.getMenu();
		menu.clear();
		// Tabs past the bar's item limit are not shown. For example, 7 configured tabs with a
		// limit of 5 show indices 0–4.
		int enabledCount = Math.min(bar.getMaxItemCount(), App.getConfig().tabs.size());
		for (int t = 0; t < enabledCount; t++) {
			BoltConfig.CustomTab tab = App.getConfig().tabs.get(t);
			// All four known types add their item the same way: the label comes from "menu_<name>"
			// and the icon is found by name in the theme. Other types add nothing, yet later ids
			// still equal index plus base.
			switch (tab.type) {
				case timeline: {
					MenuUtils.addMenuItem(menu, t + R.id.menu_base, StringUtils.getNamedLocalisableString("menu_" + tab.name), theme.getIcon(theme.menu_iconImages.get(tab.name)));
					break;
				}

				case saved_timeline: {
					MenuUtils.addMenuItem(menu, t + R.id.menu_base, StringUtils.getNamedLocalisableString("menu_" + tab.name), theme.getIcon(theme.menu_iconImages.get(tab.name)));
					break;
				}

				case webview: {
					MenuUtils.addMenuItem(menu, t + R.id.menu_base, StringUtils.getNamedLocalisableString("menu_" + tab.name), theme.getIcon(theme.menu_iconImages.get(tab.name)));
					break;
				}

				case settings: {
					MenuUtils.addMenuItem(menu, t + R.id.menu_base, StringUtils.getNamedLocalisableString("menu_" + tab.name), theme.getIcon(theme.menu_iconImages.get(tab.name)));
					break;
				}

				default: {
					break;
				}
			}
		}
	}

	/**
	 * Maps each item back to its config tab and returns the first one whose name matches, or null.
	 */
	private MenuItem findTabByName(String customTabName) {
		Menu menu = binding.navigationbar.getMenu();
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (null != item) {
				int tab = item.getItemId() - R.id.menu_base;
				BoltConfig.CustomTab customTab = App.getConfig().tabs.get(tab);

				if (customTab.name.equals(customTabName)) {
					return item;
				}
			}
		}

		return null;
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		int tab = item.getItemId() - R.id.menu_base;
		BoltConfig.CustomTab customTab = App.getConfig().tabs.get(tab);

		Fragment fragment = null;
		String title = null;
		Typeface titleFont = null;

		// Only saved and settings tabs set a title. Timeline and web view tabs leave it null, so
		// the custom display is shown instead.
		switch (customTab.type) {
			case timeline: {
				fragment = TimelineGroupFragment.create(customTab.name);
				break;
			}

			case saved_timeline: {
				fragment = new SavedTimelineFragment();
				title = StringUtils.getLocalisableString(R.string.screen_title_saved);
				titleFont = App.getTheme().getSaved_toolbar_titleFont();
				break;
			}

			case webview: {
				// The URL is looked up by tab name, so tab "news" reads "custom_tab_news_url".
				String url = BoltBundle.activeBundle.getNamedLocalisableUrl(String.format("custom_tab_%s_url", customTab.name));

				//
				// Read 'disable_scrolling' from the tab parameters, default to `true`.
				boolean disable_scrolling = customTab.parameters.optBoolean("disable_scrolling", true);

				fragment = WebViewFragment.create(customTab.name, url, disable_scrolling);
				break;
			}

			case settings: {
				title = StringUtils.getLocalisableString(R.string.screen_title_settings);
				fragment = SettingsFragment.create(customTab.name);
				titleFont = App.getTheme().getSettings_toolbar_titleFont();
				break;
			}

			// Unknown types leave fragment null, so nothing is replaced. Returning false tells the
			// bar not to mark the item as selected.
			default: {
				fragment = null;
				titleFont = null;
				break;
			}
		}

		if (null != fragment) {
			ActionBar actionBar = getSupportActionBar();
			if (null != actionBar) {
				// Each tab decides whether the toolbar is shown.
				if (customTab.toolbarHidden)
					actionBar.hide();
				else
					actionBar.show();

				boolean showTitle = (null != title);
				// A title is always set, using an empty string and the default typeface when none
				// was chosen.
				actionBar.setTitle(BoltTheme.styledStringWithFont((null == title) ? "" : title, (null == titleFont) ? Typeface.DEFAULT : titleFont));
				actionBar.setDisplayShowTitleEnabled(showTitle);
				actionBar.setDisplayShowCustomEnabled(!showTitle);
			}

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

			// replace removes the current content fragment, so every selection shows a newly
			// created fragment.
			transaction.replace(R.id.contentview, fragment);

			if (canPerformLosslessCommit) {
				transaction.commit();
			} else {
				transaction.commitAllowingStateLoss();
			}
		}

		return (null != fragment);
	}

	@Override
	public void onNavigationItemReselected(MenuItem item) {
		int tab = item.getItemId() - R.id.menu_base;
		BoltConfig.CustomTab customTab = App.getConfig().tabs.get(tab);

		// Only timeline and web view tabs react to a reselect, by scrolling their current fragment
		// to the top. The instanceof checks skip the call when the content fragment is of another
		// type.
		switch (customTab.type) {
			case timeline: {
				Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contentview);
				if (fragment instanceof TimelineGroupFragment) {
					((TimelineGroupFragment) fragment).scrollToTop();
				}
				break;
			}

			case webview: {
				Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contentview);
				if (fragment instanceof WebViewFragment) {
					((WebViewFragment) fragment).scrollToTop();
				}
				break;
			}

			default: {
				break;
			}
		}
	}
}
