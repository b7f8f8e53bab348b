/*
 * Checks that AnalyticsZendesk maps a command name to a page listed in its config entry and opens
 * that page in SettingsContentActivity. Commands with no page are ignored, and empty settings are
 * refused at construction. setSettings edits the running app's config JSON directly, creating the
 * analytics object if needed. It returns the previous entry so each caller can put it back in
 * finally.
 */
package com.altero.pugpigbolt.net.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.ui.SettingsContentActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.security.InvalidParameterException;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsZendeskTest {

    @Before
    public void setUp() {
        AnalyticsModulesTest.startApp();
    }

    /**
     * Sets config.json "analytics" → "AnalyticsZendesk" of the running app; returns the old value.
     */
    static Object setSettings(Object settings) throws Exception {
        JSONObject config = App.getConfig().json;
        if (config.optJSONObject("analytics") == null) {
            config.put("analytics", new JSONObject());
        }
        JSONObject analytics = config.getJSONObject("analytics");
        // opt gives null when the key is absent, so a later setSettings(old) removes the entry
        // instead of storing a value.
        Object old = analytics.opt("AnalyticsZendesk");
        // putOpt does nothing for a null value, so the explicit remove below is needed to clear an
        // existing entry.
        analytics.putOpt("AnalyticsZendesk", settings);
        if (settings == null) {
            analytics.remove("AnalyticsZendesk");
        }
        return old;
    }

    @Test
    public void opensTheConfiguredPageForACommandInSettingsContent() throws Exception {
        Object old = setSettings(new JSONObject().put("help", "https://help.example.test/hc"));
        try {
            // A plain created activity lets its shadow record the intents that executeCommand
            // starts.
            Activity activity = Robolectric.buildActivity(Activity.class).create().get();
            AnalyticsZendesk zendesk = new AnalyticsZendesk();

            zendesk.executeCommand(activity, "help");
            Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
            assertEquals(SettingsContentActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("https://help.example.test/hc", intent.getDataString());
            // The command name goes along as the settings key, with the configured URL as the
            // intent data.
            assertEquals("help", intent.getStringExtra(SettingsContentActivity.SETTINGS_KEY));

            zendesk.executeCommand(activity, "tickets");
            // tickets has no entry in these settings, so nothing is started.
            assertNull(Shadows.shadowOf(activity).getNextStartedActivity());

            setSettings(new JSONObject());
            try {
                // Settings are read when the object is built, so changing them just before is
                // enough to trigger the refusal.
                new AnalyticsZendesk();
                fail("empty settings must be refused");
            } catch (InvalidParameterException expected) {
            }
        } finally {
            setSettings(old);
        }
    }
}
