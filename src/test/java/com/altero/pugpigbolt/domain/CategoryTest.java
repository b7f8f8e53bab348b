/*
 * Checks how Category.fromJSONArray reads a feed entry's categories. Items that are not objects
 * are dropped, an attributes term is split on commas into field keys, a missing scheme reads as an
 * empty string, and a null array gives an empty list.
 */
package com.altero.pugpigbolt.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    @Test
    public void readsTheCategoriesOfAFeedEntry() throws JSONException {
        List<Category> categories = Category.fromJSONArray(new JSONArray("["
                + "{\"scheme\":\"http://schema.pugpig.com/attributes\",\"term\":\"private, marketing\"},"
                + "{\"scheme\":\"http://schema.pugpig.com/dfpadunitid\",\"term\":\"/1234/news\"},"
                + "\"not an object\","
                + "{\"term\":\"no-scheme\"}]"));

        // Four items go in and three come out, because the plain string is dropped.
        assertEquals(3, categories.size());
        Category attributes = categories.get(0);
        // The term "private, marketing" becomes two keys, with the space after the comma removed.
        assertTrue(attributes.fields().containsKey("private"));
        assertTrue(attributes.fields().containsKey("marketing"));
        assertFalse(attributes.fields().containsKey("private, marketing"));
        assertEquals("/1234/news", categories.get(1).term);
        assertEquals("", categories.get(2).scheme);
        assertTrue(Category.fromJSONArray(null).isEmpty());
    }
}
