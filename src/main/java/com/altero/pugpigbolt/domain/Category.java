/*
 * Parses feed category objects. fromJSONArray walks the array and builds one Category for each
 * object entry. Each constructor reads scheme and term and splits the term into an unmodifiable
 * map of field names to values that keeps the term's order. Instances never change after
 * construction.
 */
package com.altero.pugpigbolt.domain;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One entry of the "categories" array of a feed reference or a story. Each entry is a JSON object
 * with a "scheme" and a "term", for example
 * {"scheme": "http://schema.pugpig.com/dfpadunitid", "term": "/1234/news"}.
 *
 * The term of an "http://schema.pugpig.com/attributes" category is a comma-separated list of
 * fields, each a bare name or name=value, for example
 * {"scheme": "http://schema.pugpig.com/attributes", "term": "private, marketing"}.
 * {@link #fields()} holds those names ("private", "marketing"); a bare name maps to "".
 */
public class Category {

    /**
     * "" when the entry has none.
     */
    public final String scheme;
    /**
     * Null when the entry has none.
     */
    public final String term;

    /**
     * Read-only map of the parsed term. It is empty, never null, when term is null.
     */
    private final Map<String, String> fields;

    private Category(JSONObject categoryObject) {
        // A missing key and a JSON null read alike, as in JSONUtils.string (not used here so that
        // this class needs nothing from App).
        scheme = categoryObject.isNull("scheme") ? "" : categoryObject.optString("scheme");
        term = categoryObject.isNull("term") ? null : categoryObject.optString("term");

        Map<String, String> parsed = new LinkedHashMap<>();
        if (term != null) {
            // Example: the term "a=1, b ,=x" gives a→"1" and b→"". The "=x" part has an empty name
            // and is dropped. A later duplicate name replaces the value but keeps the first
            // position.
            for (String field : term.split(",")) {
                // Only the first '=' splits the field, so in "k=a=b" the value is "a=b".
                int equals = field.indexOf('=');
                String name = (equals < 0 ? field : field.substring(0, equals)).trim();
                if (!name.isEmpty()) {
                    parsed.put(name, equals < 0 ? "" : field.substring(equals + 1).trim());
                }
            }
        }
        fields = Collections.unmodifiableMap(parsed);
    }

    /**
     * Entries that are not objects are skipped. A null array gives an empty list.
     */
    public static List<Category> fromJSONArray(JSONArray categoriesArray) {
        List<Category> categories = new ArrayList<>();
        if (categoriesArray != null) {
            for (int i = 0; i < categoriesArray.length(); i++) {
                JSONObject categoryObject = categoriesArray.optJSONObject(i);
                if (categoryObject != null) {
                    categories.add(new Category(categoryObject));
                }
            }
        }
        return categories;
    }

    /**
     * The fields of the term, name to value, in term order.
     */
    public Map<String, String> fields() {
        return fields;
    }
}
