/*
 * Reads config.json from the app bundle and turns it into checked fields and lists, throwing
 * IllegalArgumentException as soon as a required entry is missing or malformed. The constructor
 * fills fields in a fixed order. configBaseUrl must exist before timeline CSS and auth provider
 * URLs are resolved against it, and auth providers must be loaded before required_auth is checked
 * against them. The internal server port comes from a hash of the app id rather than from the
 * JSON. After construction, tab, analytics, isForcedExternalUrl and fontSizeIndexForSize only read
 * the filled collections.
 */
package com.altero.pugpigbolt.domain;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.altero.pugpig.util.URLUtils;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.util.JSONUtils;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Domain object for the base configuration read from config.json in the bundle
 * associated with this Bolt app.
 * This represents all the behaviours which can be configured through an external file.
 *
 * Note - throws IllegalArgumentException on construction if a required item is missing or malformed.
 *
 * General guidelines to keep compatibility between releases:
 * - Optional items must always have a default value given if an entry does not exist;
 *   required items must always throw if missing.
 */
public class BoltConfig {

    public enum TabType {
        unknown,
        timeline,
        saved_timeline,
        settings,
        webview;

        /**
         * Only the exact JSON strings below are recognised; the webview value is selected by
         * "custom_webview", so a plain "webview" type yields unknown and loadTabs drops that tab.
         */
        static TabType fromString(String string) {
            switch (string) {
                case "timeline":
                    return timeline;
                case "saved_timeline":
                    return saved_timeline;
                case "settings":
                    return settings;
                case "custom_webview":
                    return webview;
                default:
                    return unknown;
            }
        }
    }

    /**
     * Inner class, so each instance belongs to the BoltConfig that loadTabs built it in.
     */
    public class CustomTab {
        public String name;
        public TabType type;
        public boolean toolbarHidden = false;
        public JSONObject parameters;
        CustomTab(String name, TabType type, boolean toolbarHidden, JSONObject parameters) {
            this.name = name;
            this.type = type;
            this.toolbarHidden = toolbarHidden;
            // Missing parameters become an empty object, so callers can query parameters without a
            // null check.
            this.parameters = parameters != null ? parameters : new JSONObject();
        }
    }

    public class SettingsConfig {
        public final String key;
        public final String url;
        SettingsConfig(String key, String url) {
            this.key = key;
            this.url = url;
        }
    }

    public enum AuthConfigParamType {
        text,
        password,
        email,
        unknown;

        /**
         * Any unlisted string, including an empty one, maps to unknown rather than throwing.
         */
        static AuthConfigParamType fromString(String string) {
            switch (string) {
                case "text":
                    return text;
                case "password":
                    return password;
                case "email":
                    return email;
                default:
                    return unknown;
            }
        }
    }

    /**
     * Holds one auth provider; params is a flat list of triples (name, type, label), one triple
     * per form parameter, which the index accessors below unpack.
     */
    public class AuthConfig {

        public final String key;
        public final java.net.URL url;
        public final ArrayList<String> params;
        public final boolean showHelpLink;
        public final boolean showForgottenPasswordLink;

        AuthConfig(String key, URL url, ArrayList<String> params, boolean showHelpLink, boolean showForgottenPasswordLink) {
            this.key = key;
            this.url = url;
            this.params = params;
            this.showHelpLink = showHelpLink;
            this.showForgottenPasswordLink = showForgottenPasswordLink;
        }

        /**
         * Parameter i lives at positions 3i, 3i+1 and 3i+2; e.g. with params [user, email, Email,
         * pw, password, Password], nameForParameter(1) reads position 3 and returns "pw". An index
         * at or past numberOfParameters() throws IndexOutOfBoundsException from the list.
         */
        public String nameForParameter(int index) {
            return params.get(index * 3);
        }

        public AuthConfigParamType typeForParameter(int index) {
            return AuthConfigParamType.fromString(params.get(index * 3 + 1));
        }

        public String labelForParameter(int index) {
            return params.get(index * 3 + 2);
        }

        /**
         * Integer division; loadAuthProviders always appends in threes, so for the six-entry
         * example above this returns 2 with no remainder.
         */
        public int numberOfParameters() {
            return params.size() / 3;
        }

    }

    // Contents of JSON file, for utilities
    public final JSONObject json;

    // Filled out during init - see getters and methods
    private final URL configBaseUrl;
    /**
     * Taken from app resources, not from config.json.
     */
    public final boolean isPreviewBuild;
    public final int internalServerPort;
    public final String liveDomain;
    public final int version;
    public final URL timeLinesURL;
    public final ArrayList<URL> timelineCSSURLs = new ArrayList<URL>();
    public final ArrayList<SettingsConfig> settings = new ArrayList<SettingsConfig>();
    public final ArrayList<AuthConfig> authProviders = new ArrayList<AuthConfig>();
    /**
     * Null when the JSON has no amazon_store object; otherwise a non-empty SKU.
     */
    public String amazonParentSubscriptionSku;
    /**
     * The full SKU list holds both on-sale and not-for-sale SKUs, while the matching active list
     * holds only the on-sale ones.
     */
    public final ArrayList<String> amazonChildSubscriptionSkus = new ArrayList();
    public final ArrayList<String> activeAmazonChildSubscriptionSkus = new ArrayList();
    public final ArrayList<String> googleSubscriptionSkus = new ArrayList();
    public final ArrayList<String> activeGoogleSubscriptionSkus = new ArrayList();
    public final ArrayList<String> analyticsModules = new ArrayList();
    public final ArrayList<CustomTab> tabs = new ArrayList<CustomTab>();
    public final ArrayList<String> helpScreens = new ArrayList<>();
    /**
     * Keyed by help screen name, filled alongside helpScreens.
     */
    public final HashMap<String,Boolean> helpScreenActions = new HashMap<>();
    public final HashMap<String,Boolean> helpScreenVideos = new HashMap<>();
    public final String requiredAuth;
    public final String pushProvider;
    public final ArrayList<String> forceExternalOpenExtensions = new ArrayList<>();
    /**
     * Strictly ascending, all above zero, and always containing 1 once construction succeeds.
     */
    public final ArrayList<Double> fontSizes = new ArrayList<>();

    // Public init
    public BoltConfig(BoltBundle bundle) throws IllegalArgumentException {

        // JSON
        json = JSONUtils.parse(bundle.getFileAsString("config.json"));

        // Preview build
        isPreviewBuild = App.getContext().getResources().getBoolean(R.bool.preview_build);

        // Analytics modules
        String modulesString = App.getContext().getResources().getString(R.string.analytics_modules);
        // Guarded because splitting an empty string would yield one empty module name; "a;b" gives
        // the modules a and b.
        if (!TextUtils.isEmpty(modulesString)) {
            this.analyticsModules.addAll(Arrays.asList(modulesString.split(";")));
        }

        // Server port
        internalServerPort = hashedInternalPortFromAppId();

        // Live domain
        liveDomain = JSONUtils.string(json, "live_domain");
        if (TextUtils.isEmpty(liveDomain)) {
            throw new IllegalArgumentException("Bad live_domain");
        }

        // Version
        version = JSONUtils.integer(json, "version", 0);
        // A missing version reads as 0 and is treated as invalid.
        if (version == 0) {
            throw new IllegalArgumentException("Bad version");
        }

        // Config base URL
        configBaseUrl = URLUtils.URLWithString("https://" + liveDomain + "/bolt/config/" + version + "/" + App.getContext().getString(R.string.platform) + "/config.json");
        if (configBaseUrl == null) {
            throw new IllegalArgumentException("Malformed configuration base URL");
        }

        // Timelines URL
        timeLinesURL = URLUtils.URLWithString(JSONUtils.string(json, "timelines", null));
        // Required: a missing or unparseable timelines entry fails construction.
        if (timeLinesURL == null) {
            throw new IllegalArgumentException("Malformed timeline URL");
        }

        // Version is used in the crash reports
        Crashlytics.setString("BoltConfigVersion", Integer.toString(version));

        // Sub-objects
        loadForcedExternalExtensions(json.optJSONArray("externally_opened_file_extensions"));
        // This and loadAuthProviders must stay after configBaseUrl is assigned, since both resolve
        // entries against it.
        loadTimelineCSS(json.optJSONArray("timeline_css"));
        // Must run before the required_auth check below, which searches the providers loaded here.
        loadAuthProviders(json.optJSONArray("auth"));
        loadAmazonStore(json.optJSONObject("amazon_store"));
        loadGoogleStore(json.optJSONObject("google_store"));
        // Throws if no tab with a known type results, including when custom_tabs is absent.
        loadTabs(json.optJSONArray("custom_tabs"));
        loadSettings(json.optJSONObject("settings"));
        loadHelpScreens(json.optJSONArray("help_screens"));
        loadFontSizes(json.optJSONArray("font_sizes"));

        // Required logged-in state to reach the app - may be null
        requiredAuth = JSONUtils.string(json, "required_auth");
        // A non-empty required_auth must match a loaded provider's name; a provider dropped for
        // having no parameters cannot satisfy it.
        if (! TextUtils.isEmpty(requiredAuth)) {
            if (! authProviderExists(requiredAuth)) {
                throw new IllegalArgumentException("Invalid required auth provider - " + requiredAuth);
            }
        }

        // Push provider - may be null
        pushProvider = JSONUtils.string(json, "push_provider");
    }

    /**
     * Returns the object under analytics.<module>, or null when either the analytics object or
     * that module entry is missing.
     */
    public JSONObject analytics(String module) {
        JSONObject resultParams = null;
        JSONObject params = json.optJSONObject("analytics");
        if (params != null) {
            resultParams = params.optJSONObject(module);
        }
        return resultParams;
    }

    /**
     * Linear search returning the first tab with that name, or null when none matches (including a
     * null name).
     */
    public CustomTab tab(String name) {
        CustomTab result = null;
        for (CustomTab item : tabs) {
            if (item.name.equals(name)) {
                result = item;
                break;
            }
        }
        return result;
    }

    /**
     * Checks against the extension list of the config returned by App.getConfig(), not necessarily
     * this instance. The URL is lowercased and extensions are stored lowercase with a leading dot,
     * so "A/FILE.PDF" matches ".pdf", while "a.pdf?x=1" does not, because endsWith sees the query.
     */
    public boolean isForcedExternalUrl(String url) {
        String lowCaseUrl = url.toLowerCase();
        boolean match = false;
        for (String ext : App.getConfig().forceExternalOpenExtensions) {
            if (lowCaseUrl.endsWith(ext)) {
                match = true;
                break;
            }
        }
        return match;
    }
    /**
     * Derives a stable port in 49152–65535 from the app id, so the same app id always gets the
     * same port.
     */
    private int hashedInternalPortFromAppId() {

        // Default to 0, the platform default
        int port = 0;

        // Hash the app id
        try {
            // Java precedence computes (256*digest[0] + digest[1]) first, then keeps the low 14
            // bits and sets the top two. E.g. bytes 1 and 2 give 258, and 258 | 0xc000 = 49410.
            // Signed bytes -1 and 0 give -256, whose low 14 bits are 0x3f00, so the result is
            // 65280.
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digest = md.digest(App.getContext().getString(R.string.app_id).getBytes(StandardCharsets.UTF_8));

            // Convert to a port number between 49152 and 65535
            port = 256 * digest[0] + digest[1] & 0x3fff | 0xc000;
        } catch (NoSuchAlgorithmException e) {}

        // Stays 0 if SHA-256 is unavailable, since the exception is swallowed.
        return port;
    }

    /**
     * The auth array is required, but an empty array is accepted. Each entry must be an object
     * with a name and a base_url resolvable against configBaseUrl. Within params, entries that are
     * not objects are skipped, while object entries lacking name, type or label throw.
     */
    private void loadAuthProviders(JSONArray authProvidersJSON) {

        authProviders.clear();

        if (authProvidersJSON == null) {
            throw new IllegalArgumentException("Missing auth providers");
        } else {
            for (int i = 0; i < authProvidersJSON.length(); ++i) {

                JSONObject authProviderJSON = authProvidersJSON.optJSONObject(i);
                if (authProviderJSON == null) {
                    throw new IllegalArgumentException("Malformed auth providers");
                }

                String providerName = authProviderJSON.optString("name");
                if (TextUtils.isEmpty(providerName)) {
                    throw new IllegalArgumentException("Malformed auth provider with no name");
                }

                // A relative base_url is resolved against configBaseUrl.
                URL baseURL = URLUtils.URLWithString(authProviderJSON.optString("base_url"), configBaseUrl);
                if (baseURL == null) {
                    throw new IllegalArgumentException("Malformed auth provider " + providerName + " base URL");
                }

                // Both link flags default to false when absent.
                boolean showHelpLink = authProviderJSON.optBoolean("show_help_link");

                boolean showForgottenPasswordLink = authProviderJSON.optBoolean("show_forgotten_password_link");

                JSONArray paramsJSON = authProviderJSON.optJSONArray("params");
                if (paramsJSON != null) {

                    ArrayList<String> params = new ArrayList<>();

                    for (int j = 0; j < paramsJSON.length(); ++j) {

                        JSONObject paramJSON = paramsJSON.optJSONObject(j);
                        if (paramJSON == null) {
                            continue;
                        }

                        String paramName = paramJSON.optString("name");
                        String paramType = paramJSON.optString("type");
                        String paramLabel = paramJSON.optString("label");
                        if (TextUtils.isEmpty(paramName) || TextUtils.isEmpty(paramType) || TextUtils.isEmpty(paramLabel)) {
                            throw new IllegalArgumentException("Malformed auth provider " + providerName + " with bad parameters");
                        }

                        params.add(paramName);
                        params.add(paramType);
                        params.add(paramLabel);
                    }

                    // Providers with no params array or no usable parameters are silently left
                    // out.
                    if (params.size() > 0) {

                        AuthConfig authConfig = new AuthConfig(providerName, baseURL, params, showHelpLink, showForgottenPasswordLink);

                        authProviders.add(authConfig);
                    }
                }
            }
        }
    }

    /**
     * Compares by provider name (the AuthConfig key); exact, case-sensitive match.
     */
    private boolean authProviderExists(String providerName) {
        boolean ret = false;
        for (AuthConfig authConfig : authProviders) {
            if (providerName.equals(authConfig.key)) {
                ret = true;
                break;
            }
        }
        return ret;
    }
    /**
     * If the JSON key is missing, only ".pdf" is used. If it is present but empty, the list stays
     * empty and no default is added. Each entry is lowercased and dotted, so "PDF" becomes ".pdf";
     * an empty entry throws.
     */
    private void loadForcedExternalExtensions(JSONArray forcedExternalExtensions) throws IllegalArgumentException {

        forceExternalOpenExtensions.clear();

        if (forcedExternalExtensions != null) {

            for (int i = 0; i < forcedExternalExtensions.length(); ++i) {

                String ext = forcedExternalExtensions.optString(i);
                if (TextUtils.isEmpty(ext)) {
                    throw new IllegalArgumentException("Malformed external open extension array");
                }

                forceExternalOpenExtensions.add("." + ext.toLowerCase());
            }
        } else {
            forceExternalOpenExtensions.add(".pdf");
        }
    }
    /**
     * Optional list; each entry is resolved against configBaseUrl, and any entry that does not
     * resolve fails construction.
     */
    private void loadTimelineCSS(JSONArray timelineCSSItems) throws IllegalArgumentException {

        timelineCSSURLs.clear();

        if (timelineCSSItems != null) {

            for (int i = 0; i < timelineCSSItems.length(); ++i) {

                String urlString = timelineCSSItems.optString(i, "");

                URL url = URLUtils.URLWithString(urlString, configBaseUrl);

                if (url == null) {
                    throw new IllegalArgumentException("Malformed custom timeline CSS reference");
                }

                timelineCSSURLs.add(url);
            }
        }
    }

    /**
     * If amazon_store is present, subs_parent is required. For example, subs [a, b] with
     * subs_notforsale [b] gives full list [a, b, b] and active list [a]; remove drops only the
     * first matching occurrence.
     */
    private void loadAmazonStore(JSONObject amazonStore) throws IllegalArgumentException {

        amazonChildSubscriptionSkus.clear();
        if (amazonStore == null) {
            amazonParentSubscriptionSku = null;
        } else {
            amazonParentSubscriptionSku = amazonStore.optString("subs_parent");
            if (TextUtils.isEmpty(amazonParentSubscriptionSku)) {
                throw new IllegalArgumentException("Amazon store missing subs_parent");
            }
            JSONArray amazonSubscriptionSkusArray = amazonStore.optJSONArray("subs");
            if (amazonSubscriptionSkusArray != null) {
                for (int i = 0; i < amazonSubscriptionSkusArray.length(); i++) {
                    String sku = amazonSubscriptionSkusArray.optString(i);
                    if (!TextUtils.isEmpty(sku)) {
                        amazonChildSubscriptionSkus.add(sku);
                        activeAmazonChildSubscriptionSkus.add(sku);
                    }
                }
            }
            JSONArray amazonSubscriptionSkusExpiredArray = amazonStore.optJSONArray("subs_notforsale");
            if (amazonSubscriptionSkusExpiredArray != null) {
                for (int i = 0; i < amazonSubscriptionSkusExpiredArray.length(); i++) {
                    String sku = amazonSubscriptionSkusExpiredArray.optString(i);
                    if (!TextUtils.isEmpty(sku)) {
                        amazonChildSubscriptionSkus.add(sku);
                        activeAmazonChildSubscriptionSkus.remove(sku);
                    }
                }
            }
        }
    }

    /**
     * Same subs and subs_notforsale handling as the Amazon store, but there is no parent SKU and
     * the object is optional, so its absence leaves both lists empty.
     */
    private void loadGoogleStore(JSONObject googleStore) {

        googleSubscriptionSkus.clear();

        if (googleStore != null) {

            JSONArray googleSubscriptionSkusArray = googleStore.optJSONArray("subs");
            if (googleSubscriptionSkusArray != null) {
                for (int i = 0; i < googleSubscriptionSkusArray.length(); i++) {
                    String sku = googleSubscriptionSkusArray.optString(i);
                    if (!TextUtils.isEmpty(sku)) {
                        googleSubscriptionSkus.add(sku);
                        activeGoogleSubscriptionSkus.add(sku);
                    }
                }
            }

            JSONArray googleSubscriptionSkusExpiredArray = googleStore.optJSONArray("subs_notforsale");
            if (googleSubscriptionSkusExpiredArray != null) {
                for (int i = 0; i < googleSubscriptionSkusExpiredArray.length(); i++) {
                    String sku = googleSubscriptionSkusExpiredArray.optString(i);
                    if (!TextUtils.isEmpty(sku)) {
                        googleSubscriptionSkus.add(sku);
                        activeGoogleSubscriptionSkus.remove(sku);
                    }
                }
            }
        }
    }

    /**
     * Non-object entries are skipped and nameless object entries throw. Entries whose type maps to
     * unknown are dropped, and the final check requires at least one tab to remain.
     */
    private void loadTabs(JSONArray tabsJSON) throws IllegalArgumentException {

        tabs.clear();

        if (tabsJSON != null) {
            for (int i = 0; i < tabsJSON.length(); i++) {

                JSONObject tabJSON = tabsJSON.optJSONObject(i);
                if (tabJSON != null) {

                    String name = tabJSON.optString("name");
                    if (TextUtils.isEmpty(name)) {
                        throw new IllegalArgumentException("Malformed tabs");
                    }
                    TabType type = TabType.fromString(tabJSON.optString("type"));

                    boolean toolbarHidden = tabJSON.optBoolean("toolbar_hidden");

                    if (type != TabType.unknown) {
                        tabs.add(new CustomTab(name, type, toolbarHidden, tabJSON.optJSONObject("parameters")));
                    }
                }
            }
        }

        if (tabs.isEmpty()) {
            throw new IllegalArgumentException("Malformed tabs");
        }
    }

    /**
     * Optional. Pages without both a key and a url are skipped rather than failing construction.
     */
    private void loadSettings(JSONObject settingsJSON) {

        settings.clear();

        if (settingsJSON != null) {
            JSONArray settingsPagesArray = settingsJSON.optJSONArray("settings_pages");
            if (settingsPagesArray != null) {
                for (int i = 0; i < settingsPagesArray.length(); ++i) {

                    JSONObject settingsPageJSON = settingsPagesArray.optJSONObject(i);
                    if (settingsPageJSON != null) {

                        String key = settingsPageJSON.optString("key");

                        String url = settingsPageJSON.optString("url");

                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(url))
                        settings.add(new SettingsConfig(key, url));
                    }
                }
            }
        }
    }

    /**
     * Entries without a name are skipped. The flags default to false; a repeated name appears
     * twice in helpScreens, while the maps keep its last flags.
     */
    private void loadHelpScreens(JSONArray helpScreensJSON) {

        helpScreens.clear();

        if (helpScreensJSON != null) {
            for (int i = 0; i < helpScreensJSON.length(); ++i) {

                JSONObject helpScreenEntry = helpScreensJSON.optJSONObject(i);
                if (helpScreenEntry != null) {

                    String key = helpScreenEntry.optString("name");

                    if (!TextUtils.isEmpty(key)) {

                        helpScreens.add(key);
                        helpScreenActions.put(key, helpScreenEntry.optBoolean("has_action", false));
                        helpScreenVideos.put(key, helpScreenEntry.optBoolean("has_video", false));
                    }
                }
            }
        }
    }

    /**
     * Required. Sizes must be strictly ascending and above zero, since previousSize starts at 0,
     * and a non-numeric entry reads as -1 and fails. One entry must equal exactly 1. For example,
     * [0.8, 1, 1.25] passes, [1, 1] throws, [0.8, 1.25] throws for missing 1x, and an empty array
     * throws too.
     */
    private void loadFontSizes(JSONArray fontSizesJSON) throws IllegalArgumentException {

        fontSizes.clear();

        if (fontSizesJSON == null) {
            throw new IllegalArgumentException("Missing content font sizes");
        } else {
            boolean normalSizeFound = false;
            double previousSize = 0;
            for (int i = 0; i < fontSizesJSON.length(); ++i) {

                double size = fontSizesJSON.optDouble(i, -1);

                if (size <= previousSize) {
                    throw new IllegalArgumentException("Malformed content font sizes");
                }

                normalSizeFound |= (size == 1);

                fontSizes.add(size);
                previousSize = size;
            }

            if (!normalSizeFound) {
                throw new IllegalArgumentException("Malformed content font sizes - missing size 1x");
            }
        }
    }

    /**
     * Returns the first index whose size is at least the requested size, or the last index when
     * the request exceeds them all. With [0.8, 1, 1.25], 0.9 → 1, 1.0 → 1, and 2.0 → 2. An empty
     * list would give -1, which a successful load rules out.
     */
    public int fontSizeIndexForSize(double size) {
        int index;
        for (index = 0; index < fontSizes.size(); ++index) {
            if (size <= fontSizes.get(index)) {
                return index;
            }
        }
        return index-1;
    }
}
