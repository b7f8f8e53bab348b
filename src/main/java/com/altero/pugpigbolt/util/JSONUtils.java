/*
 * Wraps org.json parsing, lookup and mutation so callers get empty containers, default values or a
 * silent no-op instead of a JSONException. Parse failures are logged together with at most the
 * first 128 characters of the input.
 */
package com.altero.pugpigbolt.util;

import com.altero.pugpigbolt.App;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils
{
    static public JSONObject parse(String jsonString)
    {
        try
        {
            return new JSONObject(jsonString);
        }
        catch (JSONException e)
        {
            App.getLog().w("parse error: %s (%s...)", e.getLocalizedMessage(), jsonString.substring(0, Math.min(jsonString.length(), 128)));

            return new JSONObject();
        }
    }

    static public JSONArray parseArray(String jsonString)
    {
        try
        {
            return new JSONArray(jsonString);
        }
        catch (JSONException e)
        {
            App.getLog().w("parse error: %s (%s...)", e.getLocalizedMessage(), jsonString.substring(0, Math.min(jsonString.length(), 128)));

            return new JSONArray();
        }
    }

    static public String string(JSONObject object, String key, String defaultValue)
    {
        // isNull is true both for a missing key and for JSON null, so either gives defaultValue.
        // Non-string values are converted by optString, so 5 becomes "5".
        return object != null && ! object.isNull(key) ? object.optString(key, defaultValue) : defaultValue;
    }

    static public String string(JSONObject object, String key)
    {
        return JSONUtils.string(object, key, "");
    }

    static private String string(JSONArray array, int index, String defaultValue)
    {
        // The range check lets an out-of-range or negative index fall back to the default instead
        // of being looked up.
        return array != null && index >= 0 && index < array.length() && !array.isNull(index) ? array.optString(index, defaultValue) : defaultValue;
    }

    static public String string(JSONArray array, int index)
    {
        return JSONUtils.string(array, index, "");
    }

    /**
     * The value is read as a string first, so both 42 and "42" parse. A missing key or a value
     * such as "4.5" returns defaultValue.
     */
    static public int integer(JSONObject object, String key, int defaultValue)
    {
        String value = JSONUtils.string(object, key, null);

        if (value != null)
        {
            try
            {
                return Integer.parseInt(value);

            }
            catch (NumberFormatException e)
            {
            }
        }

        return defaultValue;
    }

    /**
     * A null object is skipped, and a JSONException is swallowed, so a failed put leaves the
     * object as it was.
     */
    static public void put(JSONObject object, String key, Object value)
    {
        try
        {
            if (object != null)
            {
                object.put(key, value);
            }
        }
        catch (JSONException e)
        {
        }
    }

    /**
     * JSONArray has no insert operation, so the entries are copied into a list, the new object is
     * inserted, and the list is written back index by index. [A,B] at index 1 becomes [A,X,B];
     * index 5 appends, giving [A,B,X]. A negative index makes list.add throw
     * IndexOutOfBoundsException.
     */
    static public void insert(JSONArray array, JSONObject object, int index)
    {
        List<JSONObject> list = new ArrayList<>();

        for (int i = 0; i < array.length(); i++)
        {
            list.add(array.optJSONObject(i));
        }

        if(index > list.size())
        {
            list.add(object);
        }
        else
        {
            list.add(index, object);
        }

        try
        {
            for (int i = 0; i < list.size(); i++)
            {
                array.put(i, list.get(i));
            }
        }
        catch (JSONException e)
        {
        }
    }

    static public boolean notEmpty(JSONObject json)
    {
        return json != null && json.length() > 0;
    }
}
