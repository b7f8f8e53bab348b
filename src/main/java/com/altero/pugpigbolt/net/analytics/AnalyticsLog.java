/*
 * Logs every analytics event at info level through App's log, one line per event, for checking
 * event flow without a real analytics backend. Every event goes through the same formatting and
 * the storyUrl helper, and no state is kept between calls.
 */
package com.altero.pugpigbolt.net.analytics;

import android.app.Activity;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.domain.Story;

/**
 * The most basic provider: writes each event to the app's log. App always adds it first, so it
 * needs no entry in analytics_modules. A story is logged by its url.
 */
public class AnalyticsLog extends Analytics {

    /**
     * Stories are reduced to their URL so every line stays short. A null story logs as null rather
     * than throwing.
     */
    private static String storyUrl(Story story) {
        return story != null ? story.getUrl() : null;
    }

    @Override
    public void setScreen(Activity activity, String screenName, String feedId, Story story) {
        // The Activity is not logged; only the screen, feed and story identify the screen.
        App.getLog().i("Analytics screen %s feed %s story %s", screenName, feedId, storyUrl(story));
    }

    @Override
    public void trackExternalLinkOpened(String url, String source, Story story, Integer index) {
        // index is a boxed Integer and is passed as is, so a null index is formatted rather than
        // unboxed.
        App.getLog().i("Analytics external link %s from %s story %s index %s", url, source, storyUrl(story), index);
    }

    @Override
    public void trackSendJSONAnalyticsEvent(String eventJSON, Story story) {
        App.getLog().i("Analytics JSON event %s story %s", eventJSON, storyUrl(story));
    }

    @Override
    public void trackSendAnalyticsEvent(String screen, String type, String feedId, Story story, Integer index) {
        // The arguments are reordered so that the event type comes first in the line, before the
        // screen it happened on.
        App.getLog().i("Analytics event %s on %s feed %s story %s index %s", type, screen, feedId, storyUrl(story), index);
    }

    @Override
    public void trackOnboardingSkipped(String screenId) {
        App.getLog().i("Analytics onboarding skipped at %s", screenId);
    }

    @Override
    public void trackOnboardingCompleted(String screenId) {
        App.getLog().i("Analytics onboarding completed at %s", screenId);
    }

    @Override
    public void trackOnboardingActionTapped(String screenName) {
        App.getLog().i("Analytics onboarding action tapped on %s", screenName);
    }

    @Override
    public void trackSubscriptionClicked() {
        // Takes no arguments, so the line carries only the event name.
        App.getLog().i("Analytics subscription clicked");
    }

    @Override
    public void trackSubscriptionChosen(String productId) {
        App.getLog().i("Analytics subscription chosen %s", productId);
    }

    @Override
    public void trackAudioPlay(String uri, Story story) {
        // The three audio events use the same layout and differ only in the verb, so play, pause
        // and dismiss lines for one uri can be matched up.
        App.getLog().i("Analytics audio play %s story %s", uri, storyUrl(story));
    }

    @Override
    public void trackAudioPause(String uri, Story story) {
        App.getLog().i("Analytics audio pause %s story %s", uri, storyUrl(story));
    }

    @Override
    public void trackAudioDismiss(String uri, Story story) {
        App.getLog().i("Analytics audio dismiss %s story %s", uri, storyUrl(story));
    }

    @Override
    public void trackShare(String feedId, Story story, Integer index) {
        // Share, save and unsave share one layout of feed, story URL and index.
        App.getLog().i("Analytics share feed %s story %s index %s", feedId, storyUrl(story), index);
    }

    @Override
    public void trackSave(String feedId, Story story, Integer index) {
        App.getLog().i("Analytics save feed %s story %s index %s", feedId, storyUrl(story), index);
    }

    @Override
    public void trackUnsave(String feedId, Story story, Integer index) {
        App.getLog().i("Analytics unsave feed %s story %s index %s", feedId, storyUrl(story), index);
    }
}
