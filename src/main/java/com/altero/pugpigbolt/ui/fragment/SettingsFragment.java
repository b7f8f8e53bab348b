/*
 * Builds a settings screen from the "menu" array of a named custom tab in the app config, turning
 * each supported entry into a row under group headers. Rows can open other screens, run a command
 * on an analytics provider, resize text, show account and store state, or show promotional banners
 * that can pull text and images from the signed-in user's info. An auth-change listener added in
 * onCreateView refreshes the account, store and banner rows and is removed in onDestroy. Activity
 * launches go through a static flag, so only one child screen opens until the fragment resumes.
 * Static helpers show build information and email exported logs.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.altero.pugpig.util.URLUtils;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppUtils;
import com.altero.pugpigbolt.databinding.FragmentSettingsBinding;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.net.Auth;
import com.altero.pugpigbolt.net.analytics.Analytics;
import com.altero.pugpigbolt.net.analytics.CommandHandler;
import com.altero.pugpigbolt.ui.CustomSettingsActivity;
import com.altero.pugpigbolt.ui.EditTimelinesActivity;
import com.altero.pugpigbolt.ui.LoginActivity;
import com.altero.pugpigbolt.ui.SavedTimelineActivity;
import com.altero.pugpigbolt.ui.SettingsContentActivity;
import com.altero.pugpigbolt.ui.SubscribeActivity;
import com.altero.pugpigbolt.ui.util.LogOutForm;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.util.BitmapUtils;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.StringUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment whose whole view is built in code from config at onCreateView time, so changing the
 * menu config changes the rows without layout edits.
 */
public class SettingsFragment extends Fragment
{
    /**
     * Shared by every instance and by both launchActivity overloads. It is set when a child screen
     * or the log-out form is opened, and cleared in onResume or when that form finishes, so
     * repeated taps start only one screen.
     */
    private static boolean launchedChildActivity = false;
    /**
     * Argument key under which create stores the tab name that onCreateView reads back.
     */
    private static final String SETTINGS_NAME = "SETTINGS_NAME";

    /**
     * Data-binding root for the inflated layout; its settingsContainer receives every generated
     * row.
     */
    private FragmentSettingsBinding binding;
    /**
     * The account and store cells stay null until an "account" menu entry is built;
     * updateAuthenticationPreferences checks for this.
     */
    private View accountCell;
    private View sectionPreferencesCell;
    private View storeCell;
    /**
     * Banners are remembered with their inputs so they can be filled again when auth state
     * changes. The list is cleared on each onCreateView because old entries point at views from a
     * discarded hierarchy.
     */
    private List<CustomBannerCellDetails> customBannerCells = new ArrayList<>();

    public SettingsFragment()
    {
    }

    /**
     * Stores the tab name in the arguments Bundle, so it survives fragment recreation by the
     * framework.
     */
    public static SettingsFragment create(String settingsName)
    {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString(SETTINGS_NAME, settingsName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Maps a menu field type to the screen it opens. Unknown types return null, and so does
     * "account" when the user is already authorised by a third party, because the break falls
     * through to the final return.
     */
    public static Intent intentForField(String settingsName, String fieldType, Context context)
    {
        switch (fieldType)
        {
            case "saved_timeline":
                return new Intent(context, SavedTimelineActivity.class);
            case "account":
                if (!App.getAuth().isAuthorisedByThirdParty())
                {
                    return new Intent(context, LoginActivity.class);
                }
                break;
            case "web":
                Intent intent = new Intent(context, SettingsContentActivity.class);
                // The page URL comes from the bundle key "settings_page_<name>_url", and the same
                // name is passed on as the SETTINGS_KEY extra.
                intent.setData(Uri.parse(BoltBundle.activeBundle.getNamedLocalisableUrl("settings_page_"+settingsName+"_url")));
                intent.putExtra("SETTINGS_KEY", settingsName);
                return intent;
            case "section_preferences":
            case "edittimelines":
                return new Intent(context, EditTimelinesActivity.class);
            case "custom_settings":
                return new Intent(context, CustomSettingsActivity.class);
        }

        return null;
    }

    /**
     * Reads the tab name, walks its menu array in order, and registers the auth listener that
     * keeps account-dependent rows current.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_settings, container, false);

        binding.setTheme(App.getTheme());

        // onCreateView can run again on the same fragment instance, so banners from an earlier
        // view are forgotten before new ones are added.
        customBannerCells.clear();

        // A non-null saved state Bundle is used in place of the arguments. When both are absent
        // the name is empty, and the tab lookup then decides whether any rows appear.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        String settingsName = (savedInstanceState != null ? savedInstanceState.getString(SETTINGS_NAME) : "");
        BoltConfig.CustomTab tab = App.getConfig().tab(settingsName);
        if (tab != null && tab.parameters != null) {
            JSONArray menu = tab.parameters.optJSONArray("menu");
            if (menu != null) {
                String currentSectionGroup = null;
                for (int i = 0; i < menu.length(); i++) {
                    // The returned group is fed into the next call, so a header is added only when
                    // the group changes. For example, [web in "a", web in "a", account in "b"]
                    // gives header a, two rows, header b, then the account and store rows.
                    currentSectionGroup = addSettingsField(binding.settingsContainer, inflater, menu.optJSONObject(i), currentSectionGroup, (i == (menu.length() - 1)));
                }
            }
        }

        // The listener is keyed by this fragment's hashCode, and onDestroy removes it with that
        // same key.
        if (App.getAuth() != null) {
            App.getAuth().addOnAuthChanged(this.hashCode(), new IRunnableWith<String>() {
                @Override
                public void run(String message) {
                    updateAuthenticationPreferences();
                }
            });
        }

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (App.getAuth() != null) {
            App.getAuth().removeOnAuthChanged(this.hashCode());
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Reports the "/Settings" screen to analytics each time the fragment becomes visible
        // again, not only on first creation.
        App.getAnalytics().setScreen(getActivity(), "/Settings", null, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // reset launched child activity to allow the activities to be launched
        launchedChildActivity = false;
    }

    /**
     * Adds the optional header and then the row or rows for one menu entry, returning the group to
     * carry forward. Types outside coveredTypes add nothing and return the incoming group
     * unchanged, so they never break a run of same-group entries.
     */
    private String addSettingsField(ViewGroup view, LayoutInflater inflater, JSONObject field, String currentSectionGroup, boolean lastInList) {
        String type = field.optString("type");
        List<String> coveredTypes = Arrays.asList("version", "web", "custom_banner", "account", "zendesk_tickets", "zendesk_helpdesk", "saved_timeline", "edittimelines", "textresize");
        if (!coveredTypes.contains(type)) {
            return currentSectionGroup;
        }

        final String group = field.optString("groupname", "");
        final String name = field.optString("name", "");
        // A missing groupname counts as "", so the first grouped entry always differs from the
        // initial null and gets a header.
        if (!group.equals(currentSectionGroup)) {
            // add the header.
            View lastCell = view.getChildAt(view.getChildCount() - 1);
            // When the previous group added only its header (for example, an edittimelines entry
            // that decided not to show), that lone header is removed before the new one is added.
            if ((lastInList || view.getChildCount() > 0) && lastCell != null && "section_cell_heading".equals(lastCell.getTag())) {
                view.removeViewAt(view.getChildCount() - 1);
            }

            // Headers are tagged so the check above can tell them apart from ordinary rows.
            View sectionCell = inflater.inflate(R.layout.view_settings_section, null);
            sectionCell.setTag("section_cell_heading");
            TextView sectionTitle = sectionCell.findViewById(R.id.settings_sectioncell_title);
            sectionTitle.setTextColor(App.getTheme().getSettings_list_sectionHeader_font_colour());
            sectionTitle.setTypeface(App.getTheme().getSettings_list_sectionHeader_font());

            String section = StringUtils.getNamedLocalisableString("settings_section_"+group);
            // Without a localised string for "settings_section_<group>" the title is hidden, but
            // the separator line still shows.
            if (TextUtils.isEmpty(section)) {
                sectionTitle.setVisibility(View.GONE);
            } else {
                sectionTitle.setText(section);
            }

            sectionCell.findViewById(R.id.settings_sectioncell_line).setBackgroundColor(App.getTheme().getSettings_list_separator_colour());

            view.addView(sectionCell);
        }

        // Several builders may add nothing (edittimelines) or two rows (account), so the number of
        // children added per entry varies.
        switch (type) {
            case "account":
                addAuthenticationPreferences(inflater, view);
                break;
            case "version":
                addVersionPreferences(inflater, view);
                break;
            case "custom_banner":
                addCustomBannerPreference(inflater, view, name, field.optJSONObject("parameters"));
                break;
            case "saved_timeline":
                addSavedTimelinePreference(inflater, view, name);
                break;
            case "edittimelines":
                addSectionPreferences(inflater, view);
                break;
            case "web":
                addWebPreferences(inflater, view, name);
                break;
            case "zendesk_helpdesk":
            case "zendesk_tickets":
                addCustomProviderPreference(inflater, view, name, "AnalyticsZendesk");
                break;
            case "textresize":
                addTextResizePreferences(inflater, view, name);
                break;
        }
        return group;
    }

    /**
     * Inflates the shared title/detail row. A null title or detail hides that text view, while an
     * empty string keeps it visible but blank, so the account cell can be filled in later.
     */
    private View createStandardCell(LayoutInflater inflater, String title, String detail) {
        View standardCell = inflater.inflate(R.layout.view_settings_cell, null);
        TextView titleView = standardCell.findViewById(R.id.settings_cell_title);
        titleView.setTypeface(App.getTheme().getSettings_list_sectionHeader_font());
        titleView.setTextColor(App.getTheme().getSettings_list_row_font_colour());
        TextView detailView = standardCell.findViewById(R.id.settings_cell_detail);
        detailView.setTextColor(App.getTheme().getSettings_list_row_font_colour());
        detailView.setTypeface(App.getTheme().getSettings_list_row_font());

        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (detail != null) {
            detailView.setText(detail);
        } else {
            detailView.setVisibility(View.GONE);
        }

        return standardCell;
    }

    /**
     * Adds the edit-timelines row only when at least one authorised timeline group has more than
     * one feed. The loop skips further checks once that is found.
     */
    private void addSectionPreferences(LayoutInflater inflater, ViewGroup view)
    {
        boolean shouldShow = false;
        for (String group: App.getAuthorisedTimelineGroupNames()) {
            if (shouldShow) { continue; }
            shouldShow = App.getAuthorisedFeeds(group).size() > 1;
        }

        if (! shouldShow) { return; }

        // Stored in a field as well as added to the container.
        sectionPreferencesCell = createStandardCell(inflater, StringUtils.getLocalisableString(R.string.settings_edit_timelines), StringUtils.getLocalisableString(R.string.settings_edit_timelines_summary));
        sectionPreferencesCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    Intent intent = intentForField(null, "section_preferences", getActivity());
                    launchActivity(intent);
                }
            }
        });
        view.addView(sectionPreferencesCell);
    }

    /**
     * Shows version text that opens the hidden custom-settings screen after repeated taps and the
     * full version dialog on a long press.
     */
    private void addVersionPreferences(LayoutInflater inflater, ViewGroup view)
    {
        String buildNumber = getResources().getString(R.string.bitrise_build_number);
        String version = Integer.toString(getResources().getInteger(R.integer.app_version_code));
        // For example, a version code of 120 and a build-number resource of "45" give "120 build
        // 45". An empty resource leaves just "120".
        if (!buildNumber.isEmpty()) { version += " build " + buildNumber; }

        // Two lines: a localised title filled with version name and code, then a localised message
        // filled with fixed library values, the web bundle version and the config version.
        String detail = String.format("%s\n%s",
                StringUtils.getLocalisableString(R.string.version_info_title, App.getContext().getString(R.string.app_version_name), version),
                StringUtils.getLocalisableString(R.string.version_info_message,
                        "2.8.8",
                        "4468193",
                        App.getBoltWebVersion(),
                        App.getConfig().version
                )
        );

        View cell = createStandardCell(inflater, null, detail);
        view.addView(cell);

        // Returning true consumes the long press, so it does not also count as a tap toward the
        // hidden-settings counter.
        cell.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showVersionInfo(getActivity());
                return true;
            }
        });

        // The tap counter and timer live in this anonymous listener, so each version row keeps its
        // own count. Tapping five times within three seconds of the first tap opens custom
        // settings. For example, taps at 0, 0.5, 1, 1.5 and 2 seconds count 1 to 5, and the fifth
        // tap launches the screen.
        cell.setOnClickListener(new View.OnClickListener() {
            int internalSettingsTriggerCount = 0;
            long internalSettingsTriggerStartTime = 0;
            int internalSettingsTriggerMaxClicks = 5; // Change this value to alter click to open hidden settings, e.g. Set to 1 to open immediately.

            @Override
            public void onClick(View v) {
                // A start time of 0 means no run is in progress, so this tap begins a new window.
                if (internalSettingsTriggerStartTime == 0)
                {
                    internalSettingsTriggerStartTime = (new Date()).getTime();
                }

                if (internalSettingsTriggerCount < internalSettingsTriggerMaxClicks)
                {
                    // You've got 3 seconds from first tap to open the hidden settings.
                    boolean activated = (((new Date()).getTime() - internalSettingsTriggerStartTime) < 3000);

                    if (activated)
                    {
                        internalSettingsTriggerCount++;
                    }
                    else
                    {
                        // A tap that arrives after the window closes only resets the counter. It
                        // is not counted itself, and the next tap starts a fresh window.
                        internalSettingsTriggerStartTime = 0;
                        internalSettingsTriggerCount = 0;
                    }
                }

                // Both values are reset before launching, so returning to this screen needs
                // another full set of taps.
                if (internalSettingsTriggerCount >= internalSettingsTriggerMaxClicks)
                {
                    internalSettingsTriggerStartTime = 0;
                    internalSettingsTriggerCount = 0;

                    Intent intent = intentForField(null, "custom_settings", getActivity());
                    launchActivity(intent);
                }
            }
        });
    }

    /**
     * Pairs a banner view with the name and parameters that built it, so populateCustomBannerCell
     * can be called again with the same inputs.
     */
    private class CustomBannerCellDetails {
        final View view;
        final String name;
        final JSONObject params;

        CustomBannerCellDetails(View view, String name, JSONObject params) {
            this.view = view;
            this.name = name;
            this.params = params;
        }
    }

    /**
     * Fills a banner in two layers. Defaults come from localised strings named
     * "settings_menu_<name>…", then, when a user is signed in, each non-empty parameter field
     * names a userInfo key whose non-null value replaces that default. It is safe to call again on
     * the same view because every text, listener and visibility is set each time.
     */
    private void populateCustomBannerCell(View cell, String name, JSONObject params) {
        BoltTheme theme = App.getTheme();
        cell.setBackgroundColor(theme.getSettings_custom_banner_backgroundColour());
        String title = StringUtils.getNamedLocalisableString("settings_menu_"+name);
        String subtitle = StringUtils.getNamedLocalisableString("settings_menu_"+name+"_subtitle");
        String body = StringUtils.getNamedLocalisableString("settings_menu_"+name+"_body");
        String action_title = StringUtils.getNamedLocalisableString("settings_menu_"+name+"_action_title");
        String action_url = null;
        // The localised action URL is used only when has_action_fallback is true. Otherwise a
        // button appears only if userInfo supplies an action.
        if (params != null && params.optBoolean("has_action_fallback", false)) {
            action_url = StringUtils.getNamedLocalisableString("settings_menu_"+name+"_action");
        }
        String imageUrl = BoltBundle.activeBundle.getNamedLocalisableUrl("settings_menu_"+name+"_image_url");

        // Each params field holds the name of a userInfo key, not a value. For example, "title":
        // "plan" shows userInfo's "plan" entry when it exists.
        if (App.getAuth().userInfo() != null && params != null) {
            String titleField = params.optString("title");
            String subtitleField = params.optString("subtitle");
            String bodyField = params.optString("body");
            String actionField = params.optString("action");
            String actionTitleField = params.optString("action_title");
            String imageField = params.optString("image");

            if (!TextUtils.isEmpty(titleField)) {
                String webTitle = App.getAuth().userInfo().get(titleField);
                if (webTitle != null) {
                    title = webTitle;
                }
            }

            if (!TextUtils.isEmpty(subtitleField)) {
                String webSubtitle = App.getAuth().userInfo().get(subtitleField);
                if (webSubtitle != null) {
                    subtitle = webSubtitle;
                }
            }

            if (!TextUtils.isEmpty(bodyField)) {
                String webBody = App.getAuth().userInfo().get(bodyField);
                if (webBody != null) {
                    body = webBody;
                }
            }

            if (!TextUtils.isEmpty(actionField)) {
                String webActionUrl = App.getAuth().userInfo().get(actionField);
                if (webActionUrl != null) {
                    action_url = webActionUrl;
                }
            }

            if (!TextUtils.isEmpty(actionTitleField)) {
                String webActionTitle = App.getAuth().userInfo().get(actionTitleField);
                if (webActionTitle != null) {
                    action_title = webActionTitle;
                }
            }

            if (!TextUtils.isEmpty(imageField)) {
                String webImageUrl = App.getAuth().userInfo().get(imageField);
                if (webImageUrl != null) {
                    imageUrl = webImageUrl;
                }
            }
        }

        TextView titleView = cell.findViewById(R.id.settings_bannercell_title);
        titleView.setTextColor(theme.getSettings_custom_banner_title_font_colour());
        titleView.setTypeface(theme.getSettings_custom_banner_title_font());
        titleView.setText(title);

        TextView subtitleView = cell.findViewById(R.id.settings_bannercell_subtitle);
        subtitleView.setTextColor(theme.getSettings_custom_banner_subtitle_font_colour());
        subtitleView.setTypeface(theme.getSettings_custom_banner_subtitle_font());
        subtitleView.setText(subtitle);

        TextView bodyView = cell.findViewById(R.id.settings_bannercell_body);
        bodyView.setTextColor(theme.getSettings_custom_banner_body_font_color());
        bodyView.setTypeface(theme.getSettings_custom_banner_body_font());
        bodyView.setText(body);

        Button actionButton = cell.findViewById(R.id.settings_bannercell_actionbutton);
        actionButton.setText(action_title);

        actionButton.setTextColor(theme.getSettings_custom_banner_action_button_tint_color());
        actionButton.setTypeface(theme.getSettings_custom_banner_action_button_font());

        actionButton.setBackground(App.getTheme().getSettings_custom_banner_action_button_background_color());
        // An action string that does not parse as a URL gives null, and the button is then hidden.
        final URL actionUrl = URLUtils.URLWithString(action_url);
        // INVISIBLE rather than GONE, so the button keeps its space in the layout either way.
        actionButton.setVisibility(actionUrl == null ? View.INVISIBLE : View.VISIBLE);
        if (actionUrl != null) {
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    App.handleDeepLink(getContext(), Uri.parse(actionUrl.toExternalForm()), false);
                }
            });
        } else {
            // Clears any listener left from an earlier fill of this reused view.
            actionButton.setOnClickListener(null);
        }

        // with a title or subtitle the image is limited to 80% of the available width
        final float imageWidthLimit = (TextUtils.isEmpty(title) && TextUtils.isEmpty(subtitle)) ? 1.0f : 0.8f;

        // The image is sized from its pixel size, its density and the width limit chosen above.
        final ImageView imageView = cell.findViewById(R.id.settings_bannercell_image);
        if (imageUrl != null) {
            final BitmapUtils.SourceImage sourceImage = BitmapUtils.sourceImageFromSourceSet(imageUrl);
            // Images packed in the local bundle are shown at once from the bundle. The same URL is
            // still requested through the downloader below, which replaces the image when it
            // succeeds.
            if (sourceImage.url.startsWith("file:///android_asset/bundle/")) {
                BitmapDrawable bmp = BoltBundle.activeBundle.getImageDrawable(sourceImage.url.substring("file:///android_asset/bundle/".length()));
                imageView.setImageDrawable(bmp);
                if (bmp != null) {
                    setCustomBannerImageSize(imageView, bmp.getIntrinsicWidth(), bmp.getIntrinsicHeight(), sourceImage.density, imageWidthLimit);
                } else {
                    // A missing bundle image collapses the view to 0×0 instead of keeping an old
                    // size.
                    setCustomBannerImageSize(imageView, 0, 0, sourceImage.density, imageWidthLimit);
                }
            }

            // Asynchronous fetch; the result is ignored when the request fails, the body does not
            // decode, or the fragment has no activity.
            App.getDownloader().asyncResponse(sourceImage.url, new IRunnableWith<Response>() {
                @Override
                public void run(final Response response) {
                    if (response != null) {
                        if (response.isSuccessful() && response.body() != null) {
                            final Bitmap bmp = BitmapFactory.decodeStream(response.body().byteStream());
                            if (bmp != null) {
                                FragmentActivity activity = getActivity();
                                if (activity != null) {
                                    // View size and image changes are posted to the UI thread
                                    // through the activity.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            setCustomBannerImageSize(imageView, bmp.getWidth(), bmp.getHeight(), sourceImage.density, imageWidthLimit);
                                            imageView.setImageBitmap(bmp);
                                        }
                                    });
                                }
                            }
                        }
                        // Every non-null response is closed, whether or not it succeeded.
                        response.close();
                    }
                }
            });
        }
    }

    /**
     * Adds a banner row and remembers it so auth changes can refresh it.
     */
    private void addCustomBannerPreference(LayoutInflater inflater, ViewGroup view, String name, JSONObject params)
    {
        View cell = inflater.inflate(R.layout.view_settings_banner, null);
        populateCustomBannerCell(cell, name, params);
        view.addView(cell);

        customBannerCells.add(new CustomBannerCellDetails(cell, name, params));
    }

    /**
     * Adds a titled row that opens the web page named "settings_page_<name>_url" in
     * SettingsContentActivity.
     */
    private void addWebPreferences(LayoutInflater inflater, ViewGroup view, final String name) {
        String title = StringUtils.getNamedLocalisableString("settings_menu_"+name);
        View cell = createStandardCell(inflater, title, null);
        view.addView(cell);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    Intent intent = intentForField(name, "web", getActivity());
                    launchActivity(intent);
                }
            }
        });
    }

    /**
     * Adds a row whose tap looks up an analytics provider by a class name built from the analytics
     * package plus className. It runs the entry's name as a command only when that provider
     * implements CommandHandler; otherwise the tap does nothing.
     */
    private void addCustomProviderPreference(LayoutInflater inflater, ViewGroup view, final String name, final String className) {
        String title = StringUtils.getNamedLocalisableString("settings_menu_"+name);
        View cell = createStandardCell(inflater, title, null);
        view.addView(cell);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    Analytics provider = App.getAnalytics().getProviderByName("com.altero.pugpigbolt.net.analytics." + className);

                    if (provider instanceof CommandHandler) {
                        CommandHandler commandProvider = (CommandHandler)provider;
                        commandProvider.executeCommand(getActivity(), name);
                    }
                }
            }
        });

    }

    /**
     * Adds two rows, account and store, with blank text; updateAuthenticationPreferences sets
     * their text and visibility at the end.
     */
    private void addAuthenticationPreferences(LayoutInflater inflater, ViewGroup view)
    {
        // Empty strings rather than null keep both text views visible so they can be filled later.
        accountCell = createStandardCell(inflater, "", "");
        view.addView(accountCell);
        accountCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                // Users not signed in through a third party go to the login screen; signed-in
                // users get the log-out form instead.
                if (!App.getAuth().isAuthorisedByThirdParty()) {
                    Intent intent = intentForField("", "account", getActivity());
                    launchActivity(intent);
                } else {
                    // The log-out form is guarded by the same flag as activity launches, and its
                    // completion callback clears the flag so it can be shown again.
                    if (!launchedChildActivity) {
                        launchedChildActivity = true;
                        LogOutForm.show(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                launchedChildActivity = false;
                            }
                        });
                    }
                }
                }
            }
        });

        // Null detail hides the second line; only the title is set later.
        storeCell = createStandardCell(inflater, "", null);
        view.addView(storeCell);
        storeCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap does nothing once the user is authorised, even though the row may still
                // show the active-subscription title.
                if (App.getAuth().isStoreEnabled() && !App.getAuth().isAuthorised()) {
                    App.getAnalytics().trackSubscriptionClicked();
                    Intent intent = new Intent(getActivity(), SubscribeActivity.class);
                    launchActivity(intent);
                }
            }
        });

        updateAuthenticationPreferences();
    }

    /**
     * Adds a titled row that opens the saved timeline screen.
     */
    private void addSavedTimelinePreference(LayoutInflater inflater, ViewGroup view, final String name)
    {
        String title = StringUtils.getNamedLocalisableString("settings_menu_"+name);
        View cell = createStandardCell(inflater, title, null);
        view.addView(cell);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    Intent intent = intentForField(name, "saved_timeline", getActivity());
                    launchActivity(intent);
                }
            }
        });
    }

    /**
     * Adds a slider whose positions index the config's fontSizes list.
     */
    private void addTextResizePreferences(LayoutInflater inflater, ViewGroup view, String name)
    {
        BoltTheme theme = App.getTheme();

        View cell = inflater.inflate(R.layout.view_settings_textresize, null);
        TextView titleView = cell.findViewById(R.id.settings_textresize_title);
        titleView.setTypeface(theme.getSettings_textresize_title_font());
        titleView.setTextColor(theme.getSettings_textresize_title_font_colour());
        titleView.setText(StringUtils.getNamedLocalisableString("settings_menu_"+name));

        int tint = theme.getSettings_textresize_image_tint_colour();
        ImageView smaller = cell.findViewById(R.id.settings_textresize_icon_smaller);
        smaller.setImageDrawable(theme.getTintedDrawable(theme.getSettings_textresize_smaller_image(), tint));

        ImageView larger = cell.findViewById(R.id.settings_textresize_icon_larger);
        larger.setImageDrawable(theme.getTintedDrawable(theme.getSettings_textresize_larger_image(), tint));

        int tintSlider = theme.getSettings_textresize_slider_tint_colour();
        SeekBar seekbar = cell.findViewById(R.id.settings_textresize_selector);
        // Tint lists exist only from API 21. Older versions use a colour filter on the progress
        // drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            seekbar.setProgressTintList(ColorStateList.valueOf(tintSlider));
            seekbar.setProgressBackgroundTintList(ColorStateList.valueOf(tintSlider));
        } else {
            seekbar.getProgressDrawable().setColorFilter(tintSlider, PorterDuff.Mode.SRC_ATOP);
        }
        int tintThumb = theme.getSettings_textresize_slider_thumb_colour();
        seekbar.getThumb().setColorFilter(tintThumb, PorterDuff.Mode.SRC_ATOP);
        // With sizes [0.8, 1.0, 1.2] the maximum is 2. An empty list gives 0, not -1.
        seekbar.setMax(Math.max(App.getConfig().fontSizes.size() - 1,0));
        // Starts at the index of the currently active font size.
        seekbar.setProgress(App.getConfig().fontSizeIndexForSize(App.activeFontSize()));
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each change, including programmatic ones, sets the active size. For example,
                // progress 2 with the list above sets 1.2. The bound check keeps an out-of-range
                // position from indexing the list.
                if (progress < App.getConfig().fontSizes.size()) {
                    App.setActiveFontSize(App.getConfig().fontSizes.get(progress).doubleValue());
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {} // Do nothing
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        view.addView(cell);
    }

    /**
     * Recomputes account and store rows from current auth state and refills every banner. It runs
     * when the account rows are first built and on each auth change.
     */
    private void updateAuthenticationPreferences() {
        Auth auth = App.getAuth();

        // the account and store cells only exist when the menu has an account entry
        if (accountCell != null && storeCell != null) {
            // The account row is hidden for store subscribers and when third-party sign-in is off.
            boolean displayAccountCell = !auth.isAuthorisedByStore() && App.getAuth().isThirdPartyEnabled();
            accountCell.setVisibility(displayAccountCell ? View.VISIBLE : View.GONE);

            if (displayAccountCell) {
                TextView title = accountCell.findViewById(R.id.settings_cell_title);
                title.setText(StringUtils.getLocalisableString(auth.isAuthorisedByThirdParty() ? R.string.settings_sign_out : R.string.settings_sign_in));

                TextView detail = accountCell.findViewById(R.id.settings_cell_detail);
                String subscriptionMessage = auth.subscriptionMessage();
                String message;
                // The subscription message appears only while signed in through a third party;
                // otherwise the detail line is blank.
                if (subscriptionMessage == null || !(App.getAuth().isAuthorisedByThirdParty())) {
                    message = "";
                } else {
                    message = subscriptionMessage;
                }
                detail.setText(message);
            }

            // The two rows are mostly exclusive: store is hidden once signed in through a third
            // party, and account is hidden once authorised by the store.
            boolean displayStoreCell = !auth.isAuthorisedByThirdParty() && auth.isStoreEnabled();
            storeCell.setVisibility(displayStoreCell ? View.VISIBLE : View.GONE);
            if (displayStoreCell) {
                TextView storeCellTitle = storeCell.findViewById(R.id.settings_cell_title);
                storeCellTitle.setText(StringUtils.getLocalisableString(auth.isAuthorisedByStore() ? R.string.settings_subscribe_active : R.string.settings_subscribe));
            }
        }

        // Banners may read userInfo, which can change with auth, so all of them are filled again.
        for (CustomBannerCellDetails details: customBannerCells) {
            populateCustomBannerCell(details.view, details.name, details.params);
        }
    }

    /**
     * Collects app, build and web version details, posts them as a notification and shows them in
     * a dialog that can also email logs.
     */
    public static void showVersionInfo(final Context context) {
        String buildNumber = context.getString(R.string.bitrise_build_number);
        // A non-empty build number becomes its own paragraph. Otherwise that format slot stays
        // empty and the paragraph is left out.
        if (!buildNumber.isEmpty()) { buildNumber = "Build " + buildNumber + "\n\n"; }
        final String info = String.format(Locale.getDefault(),
                "%s\nVersion: %s (%s) (%s)\n\n%sBolt: %s (%s) (Bolt Timeline: '%s')\n\n%s",
                context.getString(R.string.app_id),
                context.getString(R.string.app_version_name),
                context.getResources().getInteger(R.integer.app_version_code),
                context.getString(R.string.app_build_type),
                buildNumber,
                "2.8.8",
                "4468193",
                App.getBoltWebVersion(),
                WebViewHelper.getWebVersion(context)
        );

        // The notification uses a fixed id, so showing the info again updates the same
        // notification instead of adding another.
        AppUtils.showNotification(context, 1111, "Version Information", info, info, null);

        new AlertDialog.Builder(context)
                .setTitle("Version Information")
                .setMessage(info)
                .setCancelable(false)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface aDialog, int wich) {
                        // does nothing.
                    }
                })
                .setNegativeButton("Share logs", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface aDialog, int which) {
                        String subject = context.getString(R.string.app_name) + ": " + context.getString(R.string.app_version_name);
                        String emailAddress = context.getString(R.string.logs_email_address);
                        String emailBody = StringUtils.getLocalisableString(R.string.logs_email_intro);
                        // Attaches the URIs returned by the app log's export.
                        SettingsFragment.composeEmail(context, new String[]{emailAddress}, subject, emailBody, App.getLog().getExportUris());
                    }
                })
                .show();
    }

    /**
     * Finds an app that handles mailto links and sends the message with attachments straight to
     * that app's activity. A toast is shown when no such app exists. A null context returns
     * without any message.
     */
    private static void composeEmail(
            Context aContext,
            final String[] aRecipients,
            final String aSubject,
            final String aBody,
            ArrayList<Uri> aUris) {
        if (aContext == null) {
            return;
        }

        boolean success = false;

        // Find Email app for intent
        final Intent resolutionIntent = new Intent(Intent.ACTION_SENDTO);
        // The mailto query only finds email-capable activities; the actual send is built
        // separately below.
        resolutionIntent.setType(null);
        resolutionIntent.setData(Uri.parse("mailto:test@test.com"));
        final PackageManager packageManager = aContext.getApplicationContext().getPackageManager();
        final List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(resolutionIntent, 0);

        if (resolveInfoList != null && resolveInfoList.size() > 0) {
            // The first match is used without showing a chooser.
            final ResolveInfo resolveInfo = resolveInfoList.get(0);

            // Two or more attachments need SEND_MULTIPLE. Zero or one uses SEND.
            final Intent intent = new Intent(
                    aUris != null && aUris.size() > 1 ?
                            Intent.ACTION_SEND_MULTIPLE :
                            Intent.ACTION_SEND);

            intent.setType(null);

            // Setting the component makes this an explicit intent to the resolved email activity.
            intent.setPackage(resolveInfo.activityInfo.applicationInfo.packageName);
            intent.setClassName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);

            intent.putExtra(Intent.EXTRA_EMAIL, aRecipients);
            intent.putExtra(Intent.EXTRA_SUBJECT, aSubject);
            intent.putExtra(Intent.EXTRA_TEXT, aBody);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Permissions and clip data are added before the stream extra. A single URI goes in as
            // one Uri, several as an ArrayList.
            if (aUris != null && aUris.size() > 0) {
                amazonExtraRequirements(aContext, aUris, intent);

                if (aUris.size() == 1) {
                    intent.putExtra(Intent.EXTRA_STREAM, aUris.get(0));
                } else {
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, aUris);
                }
            }

            // Shares the static launch flag, so this is skipped while another child screen is
            // marked as open, yet success is still recorded.
            launchActivity(intent, aContext);
            success = true;
        }

        if (!success) {
            Toast.makeText(aContext, StringUtils.getLocalisableString(R.string.logs_sharing_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Grants read access for each URI to the target package and lists every URI in the intent's
     * ClipData. The first URI creates the ClipData and later ones are added as items.
     */
    private static void amazonExtraRequirements(Context aContext, ArrayList<Uri> aUris, Intent aIntent) {
        //For Amazon specific requirements

        final String packageName = aIntent.getPackage();

        for (Uri uri : aUris) {
            if (packageName != null) {
                aContext.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            if (aIntent.getClipData() == null) {
                ClipData clipData = ClipData.newRawUri(null, uri);
                aIntent.setClipData(clipData);
            } else {
                ClipData.Item item = new ClipData.Item(uri);
                aIntent.getClipData().addItem(item);
            }
        }
    }

    /**
     * Starts the activity only if no other child launch is pending; onResume clears the flag. It
     * relies on getActivity() being non-null.
     */
    private void launchActivity(Intent intent) {
        if (!launchedChildActivity) {
            getActivity().startActivity(intent);
            launchedChildActivity = true;
        }
    }

    /**
     * Static form for callers without a fragment instance, using the same flag.
     */
    private static void launchActivity(Intent intent, Context context) {
        if (!launchedChildActivity) {
            context.startActivity(intent);
            launchedChildActivity = true;
        }
    }

    /**
     * Converts image pixels at the source density to device pixels, then scales down
     * proportionally to fit within maxSize of the screen width minus 32dp of margin.
     */
    private static void setCustomBannerImageSize(ImageView imageView, int imageWidth, int imageHeight, float imagePixelDensity, float maxSize) {
        float dp = App.getDevice().density();
        // For example, a 600×300 image at density 2 on a density-3 device gives 900×450.
        int width = (int)(imageWidth * dp / imagePixelDensity);
        int height = (int)(imageHeight * dp / imagePixelDensity);

        // On a 1080-pixel-wide screen at density 3, this is 1080 − 96 = 984; with a limit of 0.8
        // it becomes 787.
        int maxWidth = imageView.getResources().getDisplayMetrics().widthPixels - (int)(32.0f * dp);

        maxWidth = (int)(maxWidth * maxSize);
        // With the numbers above, 900 > 787, so the height becomes 450 × 787 / 900 = 393 with
        // integer division and the width becomes 787. Zero sizes skip this branch, so there is no
        // division by zero.
        if (width > maxWidth) {
            height = height * maxWidth / width;
            width = maxWidth;
        }

        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        imageView.setLayoutParams(lp);
    }
}
