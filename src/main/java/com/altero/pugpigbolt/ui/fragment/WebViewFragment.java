/*
 * Shows a single web page as a tab. create packs the title, address and a scrollable flag into the
 * arguments. onCreateView loads the address into a configured WebView and keeps it hidden behind a
 * progress view until the first page finishes. Links the helper client declines are passed to
 * launchUrl and, once opened, are recorded in analytics and the log.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.FragmentWebviewBinding;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.ui.webview.WebViewHelperClient;

public class WebViewFragment extends Fragment {

	private FragmentWebviewBinding binding;
	private String name = "";

	private static final String NAME = "WEBTAB_NAME";
	private static final String SCROLLABLE = "WEBTAB_SCROLLABLE";
	private static final String URL = "WEBTAB_URL";

	public static WebViewFragment create(String title, String url, boolean scrollable) {

		WebViewFragment fragment = new WebViewFragment();

		Bundle args = new Bundle();
		args.putString(NAME, title);
		args.putString(URL, url);
		args.putBoolean(SCROLLABLE, scrollable);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		binding = DataBindingUtil.inflate(inflater, R.layout.fragment_webview, container, false);
		binding.setTheme(App.getTheme());

		//Arguments or state?
		Bundle args = savedInstanceState;
		if (args == null)
			args = getArguments();
		// With neither saved state nor arguments, no page is loaded and name stays the empty
		// string.
		if (args != null) {

			name = args.getString(NAME);
			boolean scrollable = args.getBoolean(SCROLLABLE, true);
			String address = args.getString(URL);

			if (address != null) {

				// The WebView is configured under "tab_" plus the title, and the bridge flag comes
				// from whether isBridgeSafeUrl accepts the address.
				WebViewHelper.configureWebView(getActivity(),
					binding.webview,
					"tab_" + name,
					WebViewHelper.isBridgeSafeUrl(address));

				binding.webview.setWebViewClient(new WebViewHelperClient() {

					@Override
					public void onPageFinished(WebView view, String url) {
						//wait until the page has itself loaded before displaying it
						if (binding.webview.getVisibility() != View.VISIBLE) {
							binding.webview.setVisibility(View.VISIBLE);
							binding.webviewprogress.setVisibility(View.GONE);
						}

						super.onPageFinished(view,url);
					}

					@Override
					public boolean onWebViewUrlLoading(WebView view, String url) {
						// The base client decides first; launchUrl is tried only when the base
						// client declines, and the combined result goes back to the WebView.
						boolean didLaunchUrl = super.onWebViewUrlLoading(view, url);

						if (!didLaunchUrl) {
							didLaunchUrl = WebViewHelperClient.launchUrl(WebViewFragment.this.getActivity(), view, url);
							if (didLaunchUrl) {
								App.getAnalytics().trackExternalLinkOpened(url, "Tab", null, null);
								App.getLog().i("Web tab external open %s",url);
							}
						}
						return didLaunchUrl;
					}
				});

				binding.webview.loadUrl(address);
			}
		}

		return binding.getRoot();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		//keep the arguments so a recreated view can reload the page
		Bundle args = getArguments();
		if (args != null)
			outState.putAll(args);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reports the screen each time the fragment starts; for example, title "Podcasts" gives
		// "/Custom/Podcasts".
		App.getAnalytics().setScreen(getActivity(), "/Custom/" + name, null, null);
	}

	public void scrollToTop() {
		binding.webview.scrollTo(0,0);
	}
}
