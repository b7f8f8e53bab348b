package com.altero.pugpigbolt.domain;

import com.altero.pugpig.util.URLUtils;
import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.util.JSONUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Represents the information in the top-level lists of feeds that makes up a 'timeline' within Bolt.
 * It is a reference to a full feed as used elsewhere.
 */
public class FeedReference {

    public final String identifier;
    public final String title;
    public final URL url;
    public final URL imageURL;
    public final boolean isDraft;
    public final String cost;
    public final List<Category> categories;

    public final List<String> timelineGroups = new ArrayList<>();

    /**
     * feed and image are resolved relative to the timelines URL, so relative paths in the
     * timelines document work.
     */
    private FeedReference(URL base, JSONObject feedObject) {
        identifier = JSONUtils.string(feedObject, "id", null);
        title = JSONUtils.string(feedObject, "title", null);
        url = URLUtils.URLWithString(JSONUtils.string(feedObject, "feed", null), base);
        imageURL = URLUtils.URLWithString(JSONUtils.string(feedObject, "image", null), base);
        isDraft = feedObject.optBoolean("draft");
        // Any cost other than "paid" (case-insensitive) is treated as not paid, including the
        // "Sample" default.
        cost = feedObject.optString("cost", "Sample");
        categories = Category.fromJSONArray(feedObject.optJSONArray("categories"));
        JSONArray timelineGroupsArray = feedObject.optJSONArray("timeline_groups");
        if (timelineGroupsArray != null) {
            // Drops repeated groups while keeping the order of first appearance.
            HashSet<String> seenItems = new HashSet<>();
            for (int i = 0; i < timelineGroupsArray.length(); i++) {
                String group = timelineGroupsArray.optString(i);
                if (group != null  && !seenItems.contains(group)) {                 // ignore null or duplicates
                    seenItems.add(group);
                    timelineGroups.add(group);
                }
            }
        }


    }

    /**
     * Entries failing isValid (no id, no title or an unresolvable feed URL) are dropped without
     * error. A null document or a missing "timelines" array gives an empty list.
     */
    public static ArrayList<FeedReference> feedsFromJSON(URL timelinesURL, JSONObject timelinesJSON) {
        ArrayList<FeedReference> items = new ArrayList<>();
        if (timelinesJSON != null) {
            JSONArray jsonTimelines = timelinesJSON.optJSONArray("timelines");
            if (jsonTimelines != null) {
                for (int i = 0; i < jsonTimelines.length(); i++) {
                    JSONObject itemParsed = (JSONObject) jsonTimelines.opt(i);
                    if (itemParsed != null) {
                        FeedReference item = new FeedReference(timelinesURL, itemParsed);
                        if (item.isValid()) {
                            items.add(item);
                        }
                    }
                }
            }
        }
        return items;
    }

    /**
     * Exact scheme match. Only the first category with that scheme is returned, or null if there
     * is none.
     */
    public Category categoryWithScheme(String scheme) {

        for (int i = 0; i < categories.size(); ++ i) {

            Category category = categories.get(i);
            if (scheme.equals(category.scheme)) {
                return category;
            }
        }

        return null;
    }

    // Valid if there is an identifier, title and URL
    private boolean isValid() {
        return
            identifier != null &&
            identifier.length() > 0 &&
            title != null &&
            title.length() > 0 &&
            url != null;
    }

    public boolean isPaid() {
        return cost.equalsIgnoreCase("paid");
    }

    public boolean isVisibleForAuthorisationState() {

        // Feeds flagged attr: private are suppressed if they are paid and the user
        // isn't authorised for them.
        // Feeds flagged attr: marketing are suppressed if the user is authorised.
        Category firstAttributesCategory = categoryWithScheme("http://schema.pugpig.com/attributes");
        boolean feedIsPrivate = firstAttributesCategory != null && firstAttributesCategory.fields().containsKey("private");
        boolean feedIsMarketing = firstAttributesCategory != null && firstAttributesCategory.fields().containsKey("marketing");
        boolean isSuppressed = false;
        // Both rules are checked independently, and either one alone hides the feed.
        if (feedIsPrivate && isPaid() && ! App.getAuth().isAuthorisedForFeed(identifier)) {
            App.getLog().i("Suppressing private feed " + identifier);
            isSuppressed = true;
        }
        if (feedIsMarketing && App.getAuth().isAuthorised()) {
            App.getLog().i("Suppressing marketing feed " + identifier);
            isSuppressed = true;
        }
        return ! isSuppressed;
    }

    /**
     * Gets the ordered 'enabled' feed IDs from user defaults.
     * Only the keys of feeds which are enabled are returned. Invalid stored settings are removed.
     * @return An ArrayList or null if nothing valid is stored.
     */
    public static ArrayList<String> orderedFeedIdsFromSettings(String prefix) {

        UserDefaults defaults = new UserDefaults();

        ArrayList<String> orderedAllFeeds = defaults.stringsForKey(App.getContext().getString(com.altero.pugpigbolt.R.string.preference_key_feeds_ids) + prefix);
        if (orderedAllFeeds != null) {

            ArrayList<String> orderedEnabledFeeds = defaults.stringsForKey(App.getContext().getString(com.altero.pugpigbolt.R.string.preference_key_feeds_enabled) + prefix);
            // Ids and "Y"/other flags are parallel lists under the same key suffix. With ids [a,
            // b, c] and flags [Y, N, Y], the result is [a, c].
            if (orderedEnabledFeeds != null && orderedEnabledFeeds.size() == orderedAllFeeds.size()) {

                ArrayList<String> orderedEnabledFeedIds = new ArrayList<>();
                for (int i = 0; i < orderedEnabledFeeds.size(); i++) {
                    if ("Y".equals(orderedEnabledFeeds.get(i))) {
                        orderedEnabledFeedIds.add(orderedAllFeeds.get(i));
                    }
                }

                if (!orderedEnabledFeedIds.isEmpty()) {
                    return orderedEnabledFeedIds;
                }

                App.getLog().w("list of ordered, enabled feeds unexpectedly empty");
            }
            // Clearing the loaded list is what routes every invalid case (missing or mismatched
            // flags, nothing enabled) into the reset below.
            orderedAllFeeds.clear();
        }

        // A stored but empty id list is also treated as invalid. Both keys are removed and null is
        // returned.
        if (orderedAllFeeds != null && orderedAllFeeds.isEmpty()) {
            App.getLog().w("list of ordered feeds is invalid, resetting to default");
            defaults.remove(App.getContext().getString(com.altero.pugpigbolt.R.string.preference_key_feeds_ids) + prefix);
            defaults.remove(App.getContext().getString(com.altero.pugpigbolt.R.string.preference_key_feeds_enabled) + prefix);
            defaults.synchronize();
            orderedAllFeeds = null;
        }

        return orderedAllFeeds;
    }

    /**
     * Merges the given feed order into the stored feed order, keeping the stored enabled flags.
     * New feeds are enabled, and if no feed is left enabled, all of them are enabled.
     * @param feeds the feeds in their new order
     * @param prefix suffix for the preference keys
     */
    public static void updateSettingsFeedOrder(ArrayList<FeedReference> feeds, String prefix) {

        ArrayList<String> orderedIds = new ArrayList<>();
        for (FeedReference feed : feeds) {
            orderedIds.add(feed.identifier);
        }

        UserDefaults defaults = new UserDefaults();

        ArrayList<String> loadedIds = defaults.stringsForKey(App.getContext().getString(com.altero.pugpigbolt.R.string.preference_key_feeds_ids) + prefix);
        // Nothing is written when no order is stored yet, so this only maintains an existing saved
        // order.
        if (loadedIds == null) {
            return;
        }

        ArrayList<String> enabledTimelines = defaults.stringsForKey(App.getContext().getString(com.altero.pugpigbolt.R.string.preference_key_feeds_enabled) + prefix);
        // Missing or mismatched flags are rebuilt with every stored feed enabled.
        if (enabledTimelines == null || enabledTimelines.size() != loadedIds.size()) {
            enabledTimelines = new ArrayList<>();
            for (String item : loadedIds) {
                enabledTimelines.add("Y");
            }
        }

        mergeOrderFeeds(loadedIds, enabledTimelines, orderedIds);

        boolean atLeastOneEnabled = false;
        for (String item : enabledTimelines) {
            if (item.equals("Y")) {
                atLeastOneEnabled= true;
                break;
            }
        }
        // A merge that leaves nothing enabled falls back to enabling every feed.
        if (! atLeastOneEnabled) {
            for (int i = 0; i < enabledTimelines.size(); i++) {
                enabledTimelines.set(i, "Y");
            }
        }

        defaults.setObject(loadedIds, App.getContext().getString(com.altero.pugpigbolt.R.string.preference_key_feeds_ids) + prefix);
        defaults.setObject(enabledTimelines, App.getContext().getString(com.altero.pugpigbolt.R.string.preference_key_feeds_enabled) + prefix);
        defaults.synchronize();
    }

    // Merge the set of feeds in the API with the previous set of feeds.
    // If a feed from the previous set is missing - remove it.
    // If a new feed exists in the API feeds - add it after the feed preceding it in the API list, or at the start if it is the first one.
    private static void mergeOrderFeeds(ArrayList<String> previous,
                                        ArrayList<String> previousSelected,
                                        ArrayList<String> feedsAvailableInAPI) {

        // Remove missing previous feeds
        for (int i = 0; i < previous.size(); ) {
            // i advances only when nothing was removed, because a removal shifts the next item
            // into slot i. Both lists are cut at the same index to stay parallel.
            String item = previous.get(i);
            if (!feedsAvailableInAPI.contains(item)) {
                previous.remove(i);
                previousSelected.remove(i);
            } else {
                i++;
            }
        }

        // Insert missing timelines - after the previous timeline if it is known, or at the start if it is the first item.
        for (int i = 0; i < feedsAvailableInAPI.size(); i++) {
            String item = feedsAvailableInAPI.get(i);
            if (!previous.contains(item)) {
                if (i == 0) {
                    previous.add(0, item);
                    previousSelected.add(0, "Y");
                } else {
                    // Because the loop follows API order, the predecessor is either kept or just
                    // inserted, so indexOf finds it. With previous [b, a] and API [a, b, c], c
                    // follows b at index 0 and the result is [b, c, a].
                    String lastPreviousObjectId = feedsAvailableInAPI.get(i - 1);
                    int previousIndex = previous.indexOf(lastPreviousObjectId);
                    if (previousIndex + 1 < previousSelected.size()) {
                        previous.add(previousIndex + 1, item);
                        previousSelected.add(previousIndex + 1, "Y");
                    } else {
                        previous.add(item);
                        previousSelected.add("Y");
                    }
                }
            }
        }
    }
}
