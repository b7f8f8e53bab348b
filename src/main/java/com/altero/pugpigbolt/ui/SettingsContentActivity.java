/*
 * Shows one web page under a toolbar, taking its URL from the launching intent's data and a key
 * from the SETTINGS_KEY extra. The key names the web view setup and the analytics screen that is
 * reported on each resume. Link loads go to the base client first. Any link that launchUrl then
 * takes is tracked and logged as an external open.
 */
package com.altero.pugpigbolt.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.databinding.DataBindingUtil;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.ActivitySettingsContentBinding;
import com.altero.pugpigbolt.ui.util.GooglePlayServicesUpdateBaseActivity;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.ui.webview.WebViewHelperClient;

import java.util.Locale;

public class SettingsContentActivity extends GooglePlayServicesUpdateBaseActivity {
	/**
	 * Intent extra that names the page. When it is missing or empty it falls back to "unknown", so
	 * a key of "privacy" gives web view name "settings_privacy" and screen "/Settings/privacy".
	 */
	public final static String SETTINGS_KEY = "SETTINGS_KEY";

	private ActivitySettingsContentBinding binding = null;
	private String settingsKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		binding = DataBindingUtil.setContentView(this, R.layout.activity_settings_content);
		binding.setTheme(App.getTheme());

		setSupportActionBar(binding.toolbar);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// This runs after the up button is enabled so that there is a navigation icon to tint with
		// the settings toolbar colour.
		binding.toolbar.setNavigationIcon(App.getTheme().getTintedDrawable(binding.toolbar.getNavigationIcon(), App.getTheme().getSettings_toolbar_tintColour()));

		final Uri url = getIntent().getData();
		settingsKey = getIntent().getStringExtra(SETTINGS_KEY);
		if (TextUtils.isEmpty(settingsKey))
			settingsKey = "unknown";

		// With no URL the web view is left unconfigured and blank, but the toolbar and up button
		// still work.
		if (null != url) {
			//
			// Only allow bridges for urls the helper considers bridge safe.
			WebViewHelper.configureWebView(this, binding.webview, "settings_" + settingsKey, WebViewHelper.isBridgeSafeUrl(url.toString()));

			binding.webview.setWebViewClient(new WebViewHelperClient() {
				@Override
				public boolean onWebViewUrlLoading(WebView view, String url) {
					if (super.onWebViewUrlLoading(view, url)) {
						// This has already been dealt with, so return true
						return true;
					}

					//
					// Handle external urls.
					boolean consumed = false;
					// consumed holds the result of launchUrl, so only links that it actually
					// handled are tracked and logged.
					if ((consumed = launchUrl(SettingsContentActivity.this, view, url))) {
						App.getAnalytics().trackExternalLinkOpened(url, "Settings", null, null);
						App.getLog().i("Settings external open %s", url);
					}

					return consumed;
				}
			});

			binding.webview.loadUrl(url.toString());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// This is reported on every resume, not only on creation, so coming back to the screen
		// counts again.
		App.getAnalytics().setScreen(this, String.format(Locale.US, "/Settings/%s", settingsKey), null, null);
	}

	/**
	 * The up arrow acts exactly like the back button.
	 */
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}
}
