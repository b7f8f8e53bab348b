/*
 * Checks that UserDefaults keeps string lists and booleans in Android shared preferences, so a new
 * instance reads back what another wrote, in order. It also checks that removing a key and
 * synchronizing makes that key absent again.
 */
package com.altero.pugpig.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UserDefaultsTest {

    @Before
    public void setUp() {
        // settings is a static field used by every instance, so pointing it at this application's
        // preferences file ties all the instances below to one store.
        UserDefaults.settings = RuntimeEnvironment.getApplication().getSharedPreferences("BoltUserDefaults", Context.MODE_PRIVATE);
    }

    @Test
    public void stringListsRoundTripInOrderAndAbsentKeysGiveNull() {
        UserDefaults defaults = new UserDefaults();
        assertNull(defaults.stringsForKey("ids"));
        assertFalse(defaults.boolForKey("shown"));

        defaults.setObject(new ArrayList<>(Arrays.asList("c", "a", "b")), "ids");
        defaults.setBool(true, "shown");
        // synchronize comes before reading through a second instance, so the check covers the
        // written preferences and not only the first object.
        defaults.synchronize();

        UserDefaults other = new UserDefaults();
        ArrayList<String> ids = other.stringsForKey("ids");
        assertEquals(Arrays.asList("c", "a", "b"), ids);
        assertTrue(other.boolForKey("shown"));

        // Each read is a fresh list: changing it leaves the stored value alone.
        ids.clear();
        assertEquals(Arrays.asList("c", "a", "b"), other.stringsForKey("ids"));

        other.remove("ids");
        other.synchronize();
        assertNull(new UserDefaults().stringsForKey("ids"));
    }
}
