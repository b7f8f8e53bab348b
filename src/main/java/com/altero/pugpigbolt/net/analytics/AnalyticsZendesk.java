/*
 * Opens configured help-desk web pages when a settings cell sends its name as a command. The
 * constructor reads a name-to-URL JSON object from the app config once and refuses to build
 * without at least one entry. executeCommand then looks the command up in that object and starts
 * SettingsContentActivity on the URL.
 */
package com.altero.pugpigbolt.net.analytics;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.ui.SettingsContentActivity;

import org.json.JSONObject;

import java.security.InvalidParameterException;

/**
 * Opens help-desk pages for the zendesk_helpdesk and zendesk_tickets settings cells, in the app's
 * own settings web screen. Its settings, config.json "analytics" → "AnalyticsZendesk", map each
 * cell's name to the absolute URL of its page, for example
 * {"help": "https://example.zendesk.com/hc", "tickets": "https://example.zendesk.com/hc/requests"}.
 * Missing or empty settings throw InvalidParameterException, so App skips the module.
 */
public class AnalyticsZendesk extends Analytics implements CommandHandler {

    /**
     * Fixed at construction; later config changes are not seen by this instance.
     */
    private final JSONObject pages;

    public AnalyticsZendesk() {
        // The config section is looked up by simple class name, so renaming this class changes
        // which settings it reads.
        pages = App.getConfig().analytics(getClass().getSimpleName());
        // length() is the number of keys, so an empty object {} is rejected in the same way as a
        // missing section.
        if (pages == null || pages.length() == 0) {
            throw new InvalidParameterException("No help-desk pages");
        }
    }

    /**
     * Opens the page given for the command (the cell's name); a name with no page is logged and
     * ignored.
     */
    @Override
    public void executeCommand(Activity activity, String command) {
        // optString gives "" for an unknown command, and also for a key whose value is empty, so
        // both end in the warning below.
        String url = pages.optString(command);
        if (TextUtils.isEmpty(url)) {
            App.getLog().w("AnalyticsZendesk: no page for %s", command);
            return;
        }

        Intent intent = new Intent(activity, SettingsContentActivity.class);
        // The URL is parsed as it stands; a relative or malformed value is still passed on to the
        // activity.
        intent.setData(Uri.parse(url));
        // The command is also passed as SETTINGS_KEY, so the opened screen knows which settings
        // cell it was opened for.
        intent.putExtra(SettingsContentActivity.SETTINGS_KEY, command);
        activity.startActivity(intent);
    }
}
