/*
 * Keeps the saved stories as a JSON array under the "saved" key of the inherited cache, loaded
 * from the text store when the timeline is built. add and remove find a story by its "x-id" value,
 * then change the array in place, run the onChange callback, persist with save and report to
 * analytics, in that order. load resets each entry's baseURL from its originalBaseURL through the
 * URL rewriter. getArticles turns the entries back into Story objects.
 */
package com.altero.pugpigbolt.domain;

import android.text.TextUtils;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.io.TextStore;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SavedTimeline extends Timeline {

    /**
     * Run with null after an add and with the removed story's x-id after a remove; when it is
     * null, callOnChange does nothing.
     */
    final private IRunnableWith<String> onChange;

    public SavedTimeline(TextStore textStore, URLRewriter urlRewriter, final IRunnableWith<String> onChange) {

        super(textStore, urlRewriter);
        this.onChange = onChange;

        // Loading here means the saved list can be queried as soon as the constructor returns.
        String data = textStore.read();
        load(data);
    }

    @Override
    public int load(final String data) {
        JSONObject root = JSONUtils.parse(data);
        // When the stored text has no "saved" array, later reads still work because
        // getSavedStories creates an empty one on demand.
        JSONArray savedStories = root.optJSONArray("saved");
        JSONUtils.put(cache, "saved", refreshBaseUrls(savedStories));
        // Always returns 0, whatever number of stories was loaded.
        return 0;
    }

    @Override
    public int length() {
        // getSavedStories never returns null, so a missing list counts as 0.
        return getSavedStories().length();
    }

    @Override
    public List<Story> getArticles() {
        List<Story> stories = new ArrayList<>();

        JSONArray savedStories = getSavedStories();
        if (savedStories != null) {
            for (int i = 0; i < savedStories.length(); i++) {
                JSONObject jsonObject = savedStories.optJSONObject(i);
                Story item = new Story(jsonObject);
                // Entries without a url are skipped, so this list can be shorter than length()
                // reports.
                if (!TextUtils.isEmpty(item.getUrl())) {
                    stories.add(item);
                }
            }
        }

        return stories;
    }

    @Override
    public String getFeedId() { return "x-pugpigbolt-saved"; }

    @Override
    public String getTitle() { return "Saved"; }

    @Override
    public String getJSON() {
        // Serialises only the saved array, not the rest of the cache.
        return getSavedStories().toString();
    }

    /**
     * Saving a story whose x-id is already present does nothing: no callback, save or analytics
     * event.
     */
    public synchronized void add(Story story) {

        JSONObject augmentedJsonObject = story.getAugmentedStoryJsonObject();
        if (augmentedJsonObject != null) {

            String storyId = augmentedJsonObject.optString("x-id", "");

            JSONArray savedStories = getSavedStories();
            int index = getSavedStoryIndex(savedStories, storyId);
            if (index < 0) {
                synchronized (this) {
                    // New entries go to index 0, so the list runs newest first; the augmented
                    // object is inserted as a copy parsed from its JSON text, so later changes to
                    // the Story's own object do not reach the saved entry.
                    JSONUtils.insert(savedStories, JSONUtils.parse(augmentedJsonObject.toString()), 0);
                    callOnChange(null);
                    save();

                    String feedId = story.getFeedId();
                    if (TextUtils.isEmpty(feedId)) {
                        // Falls back to this timeline's fixed id "x-pugpig-bolt-saved" when the
                        // story carries no feed id.
                        feedId = getFeedId();
                    }

                    App.getAnalytics().trackSave(feedId, story, story.indexInTimeline);
                }
            }
        }
    }

    /**
     * Removing a story that is not saved does nothing.
     */
    public synchronized void remove(Story story) {

        JSONObject augmentedJsonObject = story.getAugmentedStoryJsonObject();
        if (augmentedJsonObject != null) {

            String storyId = augmentedJsonObject.optString("x-id", "");

            JSONArray savedStories = getSavedStories();
            int index = getSavedStoryIndex(savedStories, storyId);
            if (index >= 0) {
                synchronized (this) {
                    savedStories.remove(index);
                    callOnChange(storyId);
                    save();

                    String feedId = story.getFeedId();
                    if (TextUtils.isEmpty(feedId)) {
                        feedId = getFeedId();
                    }

                    // Reports the position the story held in the saved list, not its
                    // indexInTimeline as add does.
                    App.getAnalytics().trackUnsave(feedId, story, index);
                }
            }
        }
    }

    public boolean isSaved(final String storyId) {
        JSONArray savedStories = getSavedStories();
        // A null storyId yields -1, so it is never saved.
        int index = getSavedStoryIndex(savedStories, storyId);
        return index >= 0;
    }

    private void callOnChange(final String storyId) {
        if (onChange != null) {
            onChange.run(storyId);
        }
    }

    private JSONArray getSavedStories() {

        // Creates and stores an empty array when none exists, so callers can change the returned
        // array in place and the change lands in the cache.
        JSONArray savedStories = cache.optJSONArray("saved");
        if (savedStories == null) {
            savedStories = new JSONArray();
            JSONUtils.put(cache, "saved", savedStories);
        }

        return savedStories;
    }

    /**
     * Linear scan returning the first entry whose x-id matches, else -1; for saved ids ["a", "b"]
     * and storyId "b" it returns 1. Entries lacking x-id compare as "".
     */
    private int getSavedStoryIndex(final JSONArray savedStories, final String storyId) {

        if (storyId != null) {
            for (int i = 0; i < savedStories.length(); i++) {
                JSONObject storyJSONObject = savedStories.optJSONObject(i);
                if (storyJSONObject != null) {
                    String tmpStoryId = storyJSONObject.optString("x-id", "");
                    if (tmpStoryId.equals(storyId)) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    /** Rewrites each saved story's baseURL from its originalBaseURL */
    private JSONArray refreshBaseUrls(final JSONArray savedStories) {

        // Changes the entries in place and returns the same array; entries with no originalBaseURL
        // keep the baseURL they were stored with.
        if (savedStories != null) {
            for(int i = 0; i < savedStories.length(); i++) {

                JSONObject jsonStory = (JSONObject) savedStories.opt(i);
                if (jsonStory != null) {

                    String originalBaseUrl = jsonStory.optString("originalBaseURL");
                    if (!TextUtils.isEmpty(originalBaseUrl)) {
                        String baseUrl = urlRewriter.noxyURL(originalBaseUrl);
                        JSONUtils.put(jsonStory, "baseURL", baseUrl);
                    }
                }
            }
        }

        return savedStories;
    }
}
