/*
 * Signs a user in to one configured subscription server and keeps the resulting token, active
 * flag, message and user info in memory and in SharedPreferences. signIn posts the form, and on a
 * 200 it parses the JSON answer with setState and then saves the raw text. The constructor feeds
 * any saved text through the same setState, so a restored sign-in and a fresh one produce
 * identical fields. signOut clears both copies. The four state fields are plain, unsynchronised
 * fields shared by every method.
 */
package com.altero.pugpigbolt.net;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sign-in with a third-party subscription server, one per auth entry of the config.
 *
 * Protocol:
 * <pre>
 * Sign in:  POST &lt;base_url&gt;, body application/x-www-form-urlencoded with the form's params
 *           (name=value).
 * 200:      application/json {"token":"&lt;opaque&gt;","active":true|false,
 *           "message":"&lt;subscription message, optional&gt;",
 *           "user_info":{"&lt;key&gt;":"&lt;value&gt;",...}}
 * 401:      wrong credentials, {"error":"&lt;human-readable message&gt;"}
 * other:    a failure; its status is reported as the error message.
 * Sign out: local only (the token and state are forgotten).
 * </pre>
 * The 200 answer is kept in the preferences under "com.altero.pugpigbolt.auth.&lt;key&gt;", so a
 * sign-in survives a restart: it is read back when the provider is created.
 */
public class ThirdPartyAuthorisation {

    /**
     * Each provider's saved answer lives under this prefix plus its key, so key "sub" is stored as
     * "com.altero.pugpigbolt.auth.sub" and two providers never overwrite each other's entry.
     */
    private static final String PREFERENCE_PREFIX = "com.altero.pugpigbolt.auth.";

    /**
     * Names this provider and also forms its preference key, so two instances with the same key
     * read and replace the same saved answer.
     */
    public final String key;
    private final URL baseUrl;
    private final SharedPreferences preferences;
    private final OkHttpClient client;

    /**
     * Null token means signed out; isSignedIn and isActive read nothing else to decide.
     */
    private String token = null;
    private boolean active = false;
    private String message = null;
    private Map<String, String> userInfo = null;

    public ThirdPartyAuthorisation(String key, URL baseUrl, SharedPreferences preferences, OkHttpClient client) {
        this.key = key;
        this.baseUrl = baseUrl;
        this.preferences = preferences;
        this.client = client;

        // The stored value is the raw body of the last 200 answer, not the parsed fields, so it
        // must be parsed again here.
        String saved = preferences.getString(PREFERENCE_PREFIX + key, null);
        if (saved != null) {
            try {
                // Only the JSONObject constructor can throw here; setState uses opt methods. On a
                // parse failure the fields keep their signed-out defaults and the saved entry is
                // left in place.
                setState(new JSONObject(saved));
            } catch (JSONException e) {
                // unreadable state counts as signed out
            }
        }
    }

    public boolean isSignedIn() {
        // setState always leaves token non-null, because optString gives "" for a missing "token",
        // so any 200 answer that parsed counts as signed in.
        return token != null;
    }

    /**
     * Signed in with an active subscription.
     */
    public boolean isActive() {
        return token != null && active;
    }

    /**
     * Null when signed out or the server sent none.
     */
    public String subscriptionMessage() {
        return message;
    }

    /**
     * Null when signed out or the server sent none.
     */
    public Map<String, String> userInfo() {
        return userInfo;
    }

    /**
     * Signs in with the form's params. Blocks on the network, so it must run off the main thread.
     *
     * @return null once signed in, otherwise the message to show
     */
    public String signIn(Map<String, String> params) {
        // The params are added in the map's iteration order. FormBody encodes each name and value
        // as application/x-www-form-urlencoded.
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        Request request = new Request.Builder().url(baseUrl).post(form.build()).build();

        // execute() blocks until the server answers. Try-with-resources closes the response on
        // every return and catch path, which releases the connection.
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            // The body is read in full before the status is checked. A missing body becomes "",
            // which fails JSON parsing and ends in the catch below.
            String text = body != null ? body.string() : "";
            if (response.code() == 200) {
                // Parsing comes before saving. Malformed JSON throws before setState and before
                // the write, so the previous state, in memory and on disk, stays as it was.
                setState(new JSONObject(text));
                // apply() writes in the background, so this method does not wait for the disk.
                preferences.edit().putString(PREFERENCE_PREFIX + key, text).apply();
                return null;
            }
            if (response.code() == 401) {
                // A 401 whose body is not JSON, or has no "error" string, throws JSONException and
                // is reported by the catch as "Sign-in failed: …" instead.
                return new JSONObject(text).getString("error");
            }
            // For example, a 500 answer returns "Sign-in failed (500)" and leaves the current
            // state unchanged.
            return "Sign-in failed (" + response.code() + ")";
        } catch (IOException | JSONException e) {
            // Covers network failures and unparsable bodies. Neither path calls setState, so a
            // signed-in user stays signed in after a failed retry.
            return "Sign-in failed: " + e.getLocalizedMessage();
        }
    }

    public void signOut() {
        // The fields are reset in memory, and the saved entry is removed so that a later instance
        // with this key starts signed out.
        token = null;
        active = false;
        message = null;
        userInfo = null;
        preferences.edit().remove(PREFERENCE_PREFIX + key).apply();
    }

    private void setState(JSONObject answer) {
        // A missing or non-boolean "active" gives false.
        active = answer.optBoolean("active");
        // isNull is true for both an absent key and a JSON null, so each of them gives a null
        // message rather than the string "null".
        message = answer.isNull("message") ? null : answer.optString("message");

        // optJSONObject returns null when "user_info" is absent or is not an object, for example
        // an array.
        JSONObject info = answer.optJSONObject("user_info");
        // The reset keeps an answer without user_info from leaving the previous sign-in's map in
        // place.
        userInfo = null;
        if (info != null) {
            userInfo = new HashMap<>();
            Iterator<String> keys = info.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                // Non-string values are turned into text by optString, so 42 becomes "42". A JSON
                // null is stored as a null entry under its name.
                userInfo.put(name, info.isNull(name) ? null : info.optString(name));
            }
        }

        // The token is assigned last, after every other field of this answer is in place.
        token = answer.optString("token");
    }
}
