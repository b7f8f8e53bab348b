package com.crashlytics.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Crashlytics crash reporter, which no registry serves: it keeps the keys it is
 * given and sends nothing.
 */
public class Crashlytics {

    public static final Map<String, String> keys = new HashMap<>();

    public static void setString(String key, String value) {
        keys.put(key, value);
    }
}
