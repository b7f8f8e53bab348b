/*
 * Wraps a feed entry in two JSON views: jsonStory, the entry itself, which most getters read, and
 * jsonAugmentedStory, a wrapper holding "x-id", "feedid", "originalBaseURL", "baseURL" and the
 * entry, which is what gets saved and printed. init accepts several input shapes and annotate
 * builds the wrapper. retrieveStoryByUrl resolves a page URL to a Story through two chained
 * downloads. Read state lives in the Timeline matching the story's feed id.
 */
package com.altero.pugpigbolt.domain;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.altero.pugpig.util.URLUtils;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.JSONUtils;
import com.altero.pugpigbolt.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public class Story {

    private JSONObject jsonStory;
    private JSONObject jsonAugmentedStory;
    /**
     * Stays null unless the source JSON has an "index" value other than -1.
     */
    public Integer indexInTimeline;

    public Story(String jsonString) {
        JSONObject json = JSONUtils.parse(jsonString);
        init(json);
    }

    public Story(JSONObject json) {
        init(json);
    }

    private void init(final JSONObject json) {

        // Accepted shapes: {"story": {"entry": ...}}, {"entry": ...} where the outer object is the
        // wrapper, {"stories": [one item]}, or a bare entry.
        jsonAugmentedStory = json.optJSONObject("story");
        if (jsonAugmentedStory == null) {
            jsonStory = json.optJSONObject("entry");
            // With no "entry" key the wrapper starts empty, so x-id, feed id and original base URL
            // are absent until annotate runs.
            jsonAugmentedStory = jsonStory != null ? json : new JSONObject();
        } else {
            jsonStory = jsonAugmentedStory.optJSONObject("entry");
        }

        if (jsonStory == null) {
            JSONArray stories = json.optJSONArray("stories");
            // Only an array of exactly one item is used; empty or longer arrays fall through to
            // treating the whole object as the entry.
            if (stories != null && stories.length() == 1) {
                jsonStory = (JSONObject) stories.opt(0);
                jsonAugmentedStory = jsonStory == null ? new JSONObject() : jsonStory;
            }
        }

        if (jsonStory == null) {
            // Bare-entry fallback; the wrapper keeps whatever was chosen above.
            jsonStory = json;
        }

        // -1 is the sentinel, so an explicit index of -1 reads the same as no index.
        int index = json.optInt("index", -1);
        if (index != -1) {
            this.indexInTimeline = index;
        }
    }

    public String getXId() { return JSONUtils.string(jsonAugmentedStory, "x-id"); }

    public String getFeedId() { return JSONUtils.string(jsonAugmentedStory, "feedid"); }

    public String getOriginalBaseUrl() { return JSONUtils.string(jsonAugmentedStory, "originalBaseURL"); }

    public String getId() { return JSONUtils.string(jsonStory, "id"); }

    public String getTitle() { return JSONUtils.string(jsonStory, "title"); }

    public String getType() {
        return JSONUtils.string(jsonStory, "type");
    }

    public String getSection() {
        return JSONUtils.string(jsonStory, "section");
    }

    public String getAuthor() {
        return JSONUtils.string(jsonStory, "author");
    }

    public String getLayout() {
        return JSONUtils.string(jsonStory, "layout");
    }

    public String getOriginId() {
        return JSONUtils.string(jsonStory, "originid");
    }

    public String getLocation() {
        return JSONUtils.string(jsonStory, "location");
    }

    public String getDescription() {
        return JSONUtils.string(jsonStory, "description");
    }

    public String getSource() {
        return JSONUtils.string(jsonStory, "source");
    }

    public String getAdUnitId() {
        // Returns the term of the first category with the ad unit scheme, or null when none
        // matches.
        for (Category category : Category.fromJSONArray(jsonStory.optJSONArray("categories"))) {
            if (category.scheme.equals("http://schema.pugpig.com/dfpadunitid")) {
                return category.term;
            }
        }
        return null;
    }

    public String getUrl() {
        return JSONUtils.string(jsonStory, "url");
    }

    public String getAbsoluteUrl() {
        // Resolves the entry's url against originalBaseURL, so relative urls become absolute.
        return URLUtils.URLWithString(getUrl(), URLUtils.URLWithString(getOriginalBaseUrl())).toString();
    }

    public String getShareUrl() {
        return JSONUtils.string(jsonStory, "shareurl");
    }

    private ArrayList<Story> getCatchUp() {
        ArrayList<Story> catchUp = new ArrayList<Story>();
        // Nested stories used only by hasURL.
        JSONArray storyJsonArray = jsonStory.optJSONArray("catchup");
        if (storyJsonArray != null) {
            for (int i = 0; i < storyJsonArray.length(); i++) {
                JSONObject storyJson = storyJsonArray.optJSONObject(i);
                catchUp.add(new Story(storyJson));
            }
        }
        return catchUp;
    }

    /**
     * Package-private; ShareStory reads these calendar fields.
     */
    boolean isAllDay() {
        return jsonStory.optBoolean("allday");
    }

    long getStartDate() {
        return parseDate(JSONUtils.string(jsonStory, "startdate"));
    }

    long getEndDate() {
        return parseDate(JSONUtils.string(jsonStory, "enddate"));
    }

    public JSONObject getAugmentedStoryJsonObject() {
        return jsonAugmentedStory;
    }

    public boolean isProtected() {
        return jsonStory.optBoolean("paywall_locked");
    }

    public boolean isLocked() {
        // With auth disabled nothing is locked; otherwise only paywall_locked entries are locked,
        // and only while access is missing.
        boolean noAccess = App.getAuth().isEnabled() && !App.getAuth().hasAccess();
        return isProtected() && noAccess;
    }

    public boolean isShareable() {
        return !TextUtils.isEmpty(getShareUrl());
    }

    public boolean isCalendarEvent() {
        // Missing or unparsable dates become 0, so such stories are never calendar events.
        return !TextUtils.isEmpty(getTitle()) && getStartDate() > 0 && getEndDate() > 0;
    }

    /**
     * Both URLs go through the timeline's sourceURL and normalisation and are compared ignoring
     * case; if they differ, catch-up stories are checked recursively. A null story url or empty
     * target gives false.
     */
    public boolean hasURL(final String targetURL, Timeline timeline) {

        boolean hasURL = false;

        String storyURL = getUrl();
        if (storyURL != null && !TextUtils.isEmpty(targetURL)) {

            String normalisedStoryURL = StringUtils.getNormalisedURLString(timeline.getUrlRewriter().sourceURL(storyURL));
            String normalisedTargetURL = StringUtils.getNormalisedURLString(timeline.getUrlRewriter().sourceURL(targetURL));
            if (normalisedStoryURL != null && normalisedStoryURL.equalsIgnoreCase(normalisedTargetURL)) {
                hasURL = true;
            } else {
                for (Story s : getCatchUp()) {
                    if (s.hasURL(targetURL, timeline)) {
                        hasURL = true;
                        break;
                    }
                }
            }
        }

        return hasURL;
    }

    public Set<String> getPrefetchURLs() {

        // A set, so repeated URLs collapse and empty ones are skipped.
        final Set<String> urls = new HashSet<>();
        JSONArray array = jsonStory.optJSONArray("prefetch");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String url = JSONUtils.string(array, i);
                if (!TextUtils.isEmpty(url)) {
                    urls.add(url);
                }
            }
        }

        return urls;
    }

    @Override
    public String toString() {
        return jsonAugmentedStory.toString();
    }

    /**
     * Returns epoch milliseconds for an ISO date-time string, or 0 for null, empty or unparsable
     * input, logging a warning when parsing fails.
     */
    private long parseDate(final String string) {

        long time = 0;

        if (string == null || string.isEmpty()) {
            return time;
        }

        try {
            time = ZonedDateTime.parse(string, DateTimeFormatter.ISO_DATE_TIME).toInstant().toEpochMilli();
        } catch (Exception e) {
            App.getLog().w("Invalid date format: %s %s", e.getLocalizedMessage(), string);
        }

        return time;
    }

    public static JSONObject annotate(final JSONObject jsonStory, final String feedId, final String originalBaseUrl) {

        if (jsonStory != null) {

            // The x-id is the url, or the id when the url is empty: an entry with url "" and id
            // "42" gets x-id "42".
            String xId = jsonStory.optString("url");
            if (TextUtils.isEmpty(xId)) {
                xId = jsonStory.optString("id");
            }

            JSONObject jsonAugmentedStory = new JSONObject();
            JSONUtils.put(jsonAugmentedStory, "x-id", xId);
            JSONUtils.put(jsonAugmentedStory, "entry", jsonStory);

            // feedid and originalBaseURL are added only when given; baseURL is always derived from
            // originalBaseURL through noxyURL.
            if (feedId != null) {
                JSONUtils.put(jsonAugmentedStory, "feedid", feedId);
            }
            if (originalBaseUrl != null) {
                JSONUtils.put(jsonAugmentedStory, "originalBaseURL", originalBaseUrl);
                JSONUtils.put(jsonAugmentedStory, "baseURL", App.getURLRewriter().noxyURL(originalBaseUrl));
            }

            return jsonAugmentedStory;
        }

        return null;
    }

    public void annotate(final String feedId, final String originalBaseUrl) {

        if (jsonStory != null) {
            // Replaces the whole wrapper, so keys held only in the old wrapper are dropped;
            // indexInTimeline is a field and survives.
            jsonAugmentedStory = Story.annotate(jsonStory, feedId, originalBaseUrl);
        }
    }

    /**
     * The first request is used only for its "x-pugpig-edition" and "x-pugpig-page" headers; with
     * both present, a search URL is built and fetched, and the result is annotated with the
     * edition as feed id and the lookup URL as originalBaseURL. Each handled failure path calls
     * back with null.
     */
    public static void retrieveStoryByUrl(final String url, final IRunnableWith<Story> callback) {

        App.getDownloader().asyncResponse(url, new IRunnableWith<Response>() {
            @Override
            public void run(final Response response) {

                boolean success = false;

                if (response != null) {
                    if (response.isSuccessful()) {
                        final String genericFeedId = response.header("x-pugpig-edition");
                        final String storyId = response.header("x-pugpig-page");
                        if (!TextUtils.isEmpty(genericFeedId) && !TextUtils.isEmpty(storyId)) {
                            final String storyLookUpUrl = App.getSearchUrl(genericFeedId, storyId);
                            App.getDownloader().asyncResponse(storyLookUpUrl, new IRunnableWith<Response>() {
                                @Override
                                public void run(Response storyLookUpResponse) {

                                    String error = "";
                                    boolean success = false;

                                    if (storyLookUpResponse != null) {

                                        if (storyLookUpResponse.isSuccessful()) {

                                            ResponseBody body = storyLookUpResponse.body();
                                            if (body != null) {

                                                try {

                                                    String data = body.string();
                                                    if (!TextUtils.isEmpty(data)) {

                                                        Story story = new Story(data);
                                                        story.annotate(genericFeedId, storyLookUpUrl);

                                                        if (!TextUtils.isEmpty(story.getUrl())) {
                                                            callback.run(story);
                                                            success = true;
                                                        } else {
                                                            // A parsed story without a url counts as a failure.
                                                            error += error + " url is empty,";
                                                        }
                                                    } else {
                                                        error += error + " empty body,";
                                                    }


                                                } catch (IOException exception) {
                                                    error += error + " failed to lookup,";
                                                }
                                            } else {
                                                error += error + " no body in response,";
                                            }

                                        } else {
                                            // A non-success status replaces the accumulated
                                            // message with one naming the code.
                                            error = " response not successful with status code (" + storyLookUpResponse.code() + ")";
                                        }

                                        // Closed only after the body has been read.
                                        storyLookUpResponse.close();

                                    } else {
                                        error += error + " null response for story,";
                                    }

                                    if (!success) {
                                        callback.run(null);
                                        App.getLog().d("Story Lookup service:" + error + " for story " + storyId + " in feed " + genericFeedId);
                                    } else {
                                        App.getLog().d("Story Lookup service: successful for story " + storyId + " in feed " + genericFeedId);
                                    }
                                }
                            });
                            // Here success only means the lookup was started; the inner callback
                            // reports its own result, so this one must not call back too.
                            success = true;
                        }
                    }
                    // The body of the first response is never read; only its headers matter.
                    response.close();
                }

                if (!success) {
                    callback.run(null);
                    App.getLog().d("Story Lookup service: Story response is null");
                }
            }
        });
    }

    public boolean hasRead() {

        boolean hasRead = false;
        // False when no timeline is registered for the feed id.
        Timeline timeline = App.getTimelineByFeedId(getFeedId());
        if (timeline != null) {
            hasRead = timeline.hasReadStory(getId());
        }

        return hasRead;
    }

    public void setRead(final Activity activity) {

        // Locked stories are never marked read, and nothing happens when no timeline matches the
        // feed id.
        if (!isLocked()) {

            Timeline timeline = App.getTimelineByFeedId(getFeedId());
            if (timeline != null) {

                // Mark story as read
                timeline.setRead(getId());

                // Update Saved timeline
                App.getSavedTimeline().setRead(getId());

                // Send broadcast
                Bundle bundle = new Bundle();
                // The broadcast names the source timeline, not the saved one.
                bundle.putString("feedId", timeline.getFeedId());
                bundle.putBoolean("hasChanged", false);
                bundle.putBoolean("hasUpdated", true);
                AppBroadcastReceiver.sendBroadcast(LocalBroadcastManager.getInstance(activity), AppBroadcastReceiver.Action.TimelineUpdated, bundle);
            }
        }
    }
}
