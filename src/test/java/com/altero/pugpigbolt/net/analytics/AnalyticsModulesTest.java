/*
 * Drives the app's own analytics set-up over a chosen list of module names and checks which
 * providers the dispatcher ends up with. startApp initialises the app once and is shared by the
 * other analytics tests. addProviders rewrites the config's module list in place and then invokes
 * addAnalyticsProviders reflectively. The test saves the module list and the Zendesk settings and
 * restores both in finally, because App's config is shared by every test in the same sandbox.
 */
package com.altero.pugpigbolt.net.analytics;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.altero.pugpigbolt.App;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs App's own addAnalyticsProviders (protected, so called reflectively) over a chosen module
 * list. Needs the bundle's config.json to set push_provider to AnalyticsFirebasePush.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsModulesTest {

    /** Runs App's synchronous start-up (config, log, analytics) once per test JVM sandbox. */
    static void startApp() {
        // A null context means init has not yet run in this sandbox, so init runs at most once
        // however many tests call this.
        if (App.getContext() == null) {
            App.INSTANCE.init(RuntimeEnvironment.getApplication(), "com.example.newsreader.provider");
        }
    }

    @Before
    public void setUp() {
        startApp();
    }

    private static void addProviders(List<String> modules) throws Exception {
        List<String> configured = App.getConfig().analyticsModules;
        // clear and addAll change the list object App's config holds, so the reflective call sees
        // the chosen modules.
        configured.clear();
        configured.addAll(modules);
        Method add = App.class.getDeclaredMethod("addAnalyticsProviders");
        add.setAccessible(true);
        add.invoke(App.INSTANCE);
    }

    @Test
    public void createsNamedModulesAndSkipsUnknownOrBadlyConfiguredOnes() throws Exception {
        String prefix = "com.altero.pugpigbolt.net.analytics.";
        // Copied before addProviders clears the live list; otherwise the restore in finally would
        // get an empty list.
        List<String> original = new ArrayList<>(App.getConfig().analyticsModules);
        // Empty Zendesk settings make its constructor throw, so this module has to be skipped
        // without aborting the rest of the set-up.
        Object oldZendesk = AnalyticsZendeskTest.setSettings(new JSONObject());
        try {
            addProviders(Arrays.asList("NoSuchModule", "AnalyticsZendesk", "AnalyticsFirebasePush"));

            AnalyticsDispatcher analytics = App.getAnalytics();
            // AnalyticsLog is present though it is not in the list, so the set-up adds it whatever
            // modules are configured.
            assertNotNull(analytics.getProviderByName(prefix + "AnalyticsLog"));
            assertNull(analytics.getProviderByName(prefix + "AnalyticsZendesk"));
            Analytics push = analytics.getProviderByName(prefix + "AnalyticsFirebasePush");
            assertNotNull(push);
            // The push module is also stored as the dispatcher's pushDispatcher, in line with
            // push_provider in config.json.
            assertSame(push, analytics.pushDispatcher);
        } finally {
            AnalyticsZendeskTest.setSettings(oldZendesk);
            addProviders(original);
        }
    }
}
