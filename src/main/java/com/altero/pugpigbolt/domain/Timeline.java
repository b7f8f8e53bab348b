package com.altero.pugpigbolt.domain;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.Device;
import com.altero.pugpigbolt.io.TextStore;
import com.altero.pugpigbolt.ui.fragment.TimelineFragment;
import com.altero.pugpigbolt.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one feed's stories and read flags in a JSON cache that is persisted through the TextStore.
 * Prefetch state is static, so it is shared by every timeline.
 */
public class Timeline {

    private static Handler prefetchHandler;
    private static Runnable prefetchRunnable;
    /**
     * Keyed by feed id. A later load of the same feed replaces that feed's URL set rather than
     * merging with it.
     */
    private static final Map<String, HashSet<String>> prefetchPerTimelineUrls = new HashMap<>();
    /**
     * Stays 0 only with the package-private constructor. With 0, load() reports 304 even when
     * stories arrive.
     */
    private int hashOfStories = 0;

    final JSONObject cache;
    private final TextStore store;
    protected URLRewriter urlRewriter;

    public Timeline(TextStore store, FeedReference ref, URLRewriter rewriter, String baseURL, String originalBaseURL) {
        this.cache = new JSONObject();

        this.store = store;
        this.urlRewriter = rewriter;

        JSONUtils.put(cache, "feedid", ref.identifier);
        JSONUtils.put(cache, "title", ref.title);
        JSONUtils.put(cache, "draft", ref.isDraft);
        JSONUtils.put(cache, "cost", ref.cost);
        JSONUtils.put(cache, "baseURL", baseURL);
        JSONUtils.put(cache, "originalBaseURL", originalBaseURL);

        // Reads stored content with prefetch off. With an empty store the hash is that of "[]"
        // (2914), not 0, so the first load with stories reports 200.
        hashOfStories = loadJSON(cache, store.read(), false);
    }

    /**
     * Leaves the cache without feedid or stories, and hashOfStories at 0.
     */
    Timeline(TextStore store, URLRewriter rewriter) {
        this.cache = new JSONObject();
        this.store = store;
        this.urlRewriter = rewriter;
    }

    public String getSourceFeedURL() {
        return cache.optString("originalBaseURL");
    }

    public String getFeedId() {
        return cache.optString("feedid", "");
    }

    public String getTitle() {
        if (cache.optBoolean("draft")) {
            return "[Draft] " + cache.optString("title", "");
        }

        return cache.optString("title", "");
    }

    public URLRewriter getUrlRewriter()  {
        return this.urlRewriter;
    }

    /**
     * Annotated copies are rebuilt on every call. Returns the first story for which hasURL
     * matches, or null.
     */
    public Story getStoryByUrl(String url) {
        JSONArray stories = annotateStories(cache);

        if (null != stories) {
            for (int stix = 0; stix < stories.length(); stix++) {
                Story s = new Story(stories.optJSONObject(stix));
                if (s.hasURL(url, this)) {
                    return s;
                }
            }
        }

        return null;
    }

    public boolean containsStory(Story story) {
        JSONArray stories = annotateStories(cache);

        if (null != stories) {
            for (int stix = 0; stix < stories.length(); stix++) {
                Story s = new Story(stories.optJSONObject(stix));
                if (s.getAbsoluteUrl().equals(story.getAbsoluteUrl())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Stories with an empty URL are left out.
     */
    public List<Story> getArticles() {
        List<Story> result = new ArrayList<>();

        JSONArray stories = annotateStories(cache);

        if (null != stories) {
            for (int stix = 0; stix < stories.length(); stix++) {
                Story s = new Story(stories.optJSONObject(stix));
                if (!TextUtils.isEmpty(s.getUrl())) {
                    result.add(s);
                }
            }
        }

        return result;
    }

    public boolean hasReadStory(String storyId) {
        return getRead(cache).optBoolean(storyId, false);
    }

    public String getJSON() {
        return annotateStories(cache).toString();
    }

    /**
     * The read flag is persisted at once, not batched.
     */
    public void setRead(String originalID) {
        JSONUtils.put(cache.optJSONObject("read"), originalID, true);
        save();
    }

// MARK: public leaf methods

    /**
     * Tries to load a JSON string into this timeline, expecting a "stories" array.
     *
     * Schedules prefetch of its content unless on mobile data with data saver active.
     *
     * @param JSONContents The stories in a JSON format (hopefully)
     * @return an HTTP status code: 200 (success with new stories - hashcode has changed),
     *         304 (unchanged stories - hashcode has not changed),
     *         404 (wrong JSON or no stories in the timeline),
     *         -1 (incorrect JSON or general exception).
     */
    public int load(String JSONContents) {
        int status;
        try {
            int hash = loadJSON(cache, JSONContents, true);
            // Checks the cache, not the incoming JSON. loadJSON keeps old stories when the new
            // list is empty, so 404 means the timeline has never had any.
            if (getStories(cache).length() > 0) {
                // Saved on 304 too, so a changed read map is still written.
                save();
                if (hashOfStories != 0 && hash != hashOfStories) {  // Only reset the scroll position if we have previously seen content
                    status = 200;
                }
                else {
                    status = 304;
                }

                if (status == 200) {  // Reset the scroll position to the top of the timeline
                    TimelineFragment.setScrollPosition(getFeedId(), 0);
                }

                // Updated after the comparison, so the next load compares against this content.
                hashOfStories = hash;

                App.getLog().i("Timeline %s load: %s stories, hash %s, code %s", getFeedId(), length(), hashOfStories, status);
            }
            else {
                status = 404;
            }
        } catch (Exception e) {
            // failed to find any stories at all - so we need to return an error
            App.getLog().w("Failed to find any: %s", e.getLocalizedMessage());
            status = -1;
        }

        return status;
    }

    public int length() {
        return getStories(cache).length();
    }

    void save() {
        this.store.write(this.cache.toString());
    }

// MARK: internal leaf methods

    private String getStoryId(JSONObject story) {
        return JSONUtils.string(story, "id");
    }

    // Find the story matching |storyID| or return null if no match found.
    private JSONObject getStoryJSON(JSONArray stories, String storyID) {
        // A null or empty id never matches.
        if (!TextUtils.isEmpty(storyID)) {
            for (int i = 0; i < stories.length(); i++) {
                final JSONObject story = stories.optJSONObject(i);
                if (TextUtils.equals(getStoryId(story), storyID)) {
                    return story;
                }
            }
        }

        return null;
    }

    /**
     * Builds a new array for callers. Locked needs both the story's paywall_locked flag and an
     * enabled auth without access. Diarised is always false. Read comes from the cached "read" map
     * and saved from the saved timeline.
     */
    private JSONArray annotateStories(JSONObject JSON) {
        JSONArray stories = JSON.optJSONArray("stories");
        JSONObject read = JSON.optJSONObject("read");
        JSONArray result = new JSONArray();

        if (null != stories) {
            // Worked out once per call rather than once per story.
            boolean paywallActive = App.getAuth().isEnabled() && !App.getAuth().hasAccess();

            for (int ix = 0; ix < stories.length(); ix++) {
                JSONObject story = (JSONObject)stories.opt(ix);

                String storyId = getStoryId(story);
                boolean lockedByPaywall = story.optBoolean("paywall_locked", false);
                JSONObject newStory = Story.annotate(story, JSON.optString("feedid"), JSON.optString("originalBaseURL"));

                JSONUtils.put(newStory, "locked", lockedByPaywall && paywallActive);   // a paywalled article IF paywall is active
                JSONUtils.put(newStory, "diarised", false);
                JSONUtils.put(newStory, "read", read.optBoolean(storyId));
                JSONUtils.put(newStory, "saved", App.getSavedTimeline().isSaved(newStory.optString("x-id")));

                result.put(newStory);
            }
        }

        return result;
    }

    private JSONArray getStories(JSONObject JSON) {
        JSONArray stories = JSON.optJSONArray("stories");
        return stories != null ? stories : new JSONArray();
    }

    private JSONObject getRead(JSONObject JSON) {
        JSONObject read = JSON.optJSONObject("read");
        return read != null ? read : new JSONObject();
    }

    /**
     * Loads JSON string in |JSONContents| into the timeline JSON |timeline|.
     *
     * Preserves existing entries of "read" if the new content doesn't provide them.
     *
     * @param timeline JSON object into which the contents shall be loaded.
     * @param JSONContents New stuff to add.
     * @param runOffline Flag to control automatic prefetching and scheduling thereof
     * @return A hash code of the new "stories" data (may be the same as the old one).
     */
    private int loadJSON(JSONObject timeline, String JSONContents, boolean runOffline) {
        // Empty content keeps the current stories and read map. They are put back so both keys
        // exist in the cache.
        if (!TextUtils.isEmpty(JSONContents)) {
            // When on cellular (mobile data) only prefetch if we are not in data saver mode
            if (runOffline && (App.getDevice().getConnectivityState() == Device.ConnectivityState.Cellular)) {
                runOffline = !App.getDevice().isDataSaverActive();
                if (!runOffline) {
                    App.getLog().w("Data saver mode active and on mobile data - Disabling prefetch for %s", getFeedId());
                }
            }

            HashSet<String> prefetchUrls = new HashSet<>();

            JSONObject contentsJson = JSONUtils.parse(JSONContents);
            JSONArray stories = getStories(contentsJson);
            JSONObject read = getRead(contentsJson);

            // An incoming feed with no read map falls back to the read flags already held.
            if (null == read || read.length() <= 0) {
                read = getRead(timeline);
            }

            if (stories.length() > 0) {
                // Rebuilt from the new story list, so read flags of stories no longer in the feed
                // are dropped.
                JSONObject allRead = new JSONObject();

                for (int ix = 0; ix < stories.length(); ix++) {
                    JSONObject storyJson = stories.optJSONObject(ix);

                    if (null != storyJson) {
                        Story story = new Story(storyJson);

                        if (runOffline) {
                            for (String url : story.getPrefetchURLs()) {
                                prefetchUrls.add(urlRewriter.sourceURL(url)); // Add the absolute source URL for the timeline (NOT using the Noxy approach)
                            }
                        }

                        String storyID = story.getId();
                        if (null != read) {
                            if (read.has(storyID) && read.optBoolean(storyID)) {
                                JSONUtils.put(allRead, storyID, true);
                            }
                        }
                    }
                }

                if (runOffline) {
                    schedulePrefetchForTimeline(getFeedId(), prefetchUrls);
                }

                // Stories and read map are replaced only when the incoming list is non-empty.
                JSONUtils.put(timeline, "stories", stories);
                JSONUtils.put(timeline, "read", allRead);
            }
        } else {
            App.getLog().w("No stories provided for %s", getFeedId());

            JSONUtils.put(timeline, "stories", getStories(timeline));
            JSONUtils.put(timeline, "read", getRead(timeline));
        }

        // Any change to the serialised array, including reordering or a changed field, gives a new
        // hash.
        return getStories(timeline).toString().hashCode();
    }

    /**
     * Debounce. Each call cancels the pending run and restarts the 20 s delay. URLs for all
     * timelines loaded in that time are queued together. Entries are never removed, so each run
     * queues every timeline's latest set again.
     */
    private static void schedulePrefetchForTimeline(String timelineId, HashSet<String> prefetchUrls) {
        synchronized (prefetchPerTimelineUrls) {
            if (null == prefetchHandler) {
                // Uses the main looper, so the run happens on the UI thread whichever thread
                // loaded the timeline.
                prefetchHandler = new Handler(Looper.getMainLooper());
            }

            if (null != prefetchRunnable) {
                App.getLog().i("Cancelling prefetch (%d timelines pending)", prefetchPerTimelineUrls.size());
                prefetchHandler.removeCallbacks(prefetchRunnable);
                prefetchRunnable = null;
            }

            prefetchPerTimelineUrls.put(timelineId, prefetchUrls);

            prefetchRunnable = new Runnable() {
                @Override
                public void run() {
                    // Same lock as the scheduler, so a concurrent put cannot change the map while
                    // it is iterated.
                    synchronized (prefetchPerTimelineUrls) {
                        for (String timeline : prefetchPerTimelineUrls.keySet()) {
                            HashSet<String> prefetchUrls = prefetchPerTimelineUrls.get(timeline);
                            App.getLog().i("Timeline %s scheduling prefetch for %d items", timeline, prefetchUrls.size());

                            for (String url : prefetchUrls) {
                                App.getDownloader().addAsyncDownload(url, -20000);
                            }
                        }
                    }
                }
            };

            prefetchHandler.postDelayed(prefetchRunnable, 20000L);
        }
    }
}
