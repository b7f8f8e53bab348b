/*
 * Fans each analytics event out to every registered provider. Each public method wraps its call in
 * an Event lambda and passes it to dispatch. dispatch walks the provider list in insertion order
 * and isolates each provider's RuntimeException. The list is shared by all events and is read
 * without locking, which relies on the registration-before-use order stated on the class.
 * pushDispatcher is a separate, publicly assigned field for deep-link lookup.
 */
package com.altero.pugpigbolt.net.analytics;

import android.app.Activity;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.domain.Story;

import java.util.ArrayList;

/**
 * Hands each event on to every provider, in the order they were added. A provider that throws is
 * logged and the remaining providers still get the event. Providers are added only while App
 * starts up; events then come from any thread.
 */
public class AnalyticsDispatcher {

    /**
     * Lets each public method describe its call once as a lambda, so the loop and error handling
     * live only in dispatch.
     */
    private interface Event {
        void sendTo(Analytics provider);
    }

    /**
     * An ArrayList, so duplicates are allowed and a provider added twice receives every event
     * twice.
     */
    private final ArrayList<Analytics> providers = new ArrayList<>();

    /**
     * The provider that reads push notification deep links, or null when none is configured.
     */
    public Push pushDispatcher = null;

    public void addProvider(Analytics provider) {
        // No check for duplicates or null is made here. A null provider would make dispatch throw
        // a NullPointerException outside its try, at the getClass call in the log line.
        providers.add(provider);
    }

    /**
     * Returns the first provider whose class has this fully qualified name, or null.
     */
    public Analytics getProviderByName(String className) {
        for (Analytics provider : providers) {
            // getName is the fully qualified name, so
            // "com.altero.pugpigbolt.net.analytics.AnalyticsLog" matches but "AnalyticsLog" does
            // not. A subclass of the requested class does not match either.
            if (provider.getClass().getName().equals(className)) {
                return provider;
            }
        }
        return null;
    }

    private void dispatch(String eventName, Event event) {
        for (Analytics provider : providers) {
            try {
                event.sendTo(provider);
            } catch (RuntimeException e) {
                // eventName is passed in separately only so this log line can say which event
                // failed.
                App.getLog().w("Analytics provider %s failed on %s: %s", provider.getClass().getSimpleName(), eventName, e);
            }
        }
    }

    public void setScreen(Activity activity, String screenName, String feedId, Story story) {
        // The lambda captures the arguments, so every provider receives the same object
        // references, including the same Story.
        dispatch("setScreen", p -> p.setScreen(activity, screenName, feedId, story));
    }

    public void trackExternalLinkOpened(String url, String source, Story story, Integer index) {
        dispatch("trackExternalLinkOpened", p -> p.trackExternalLinkOpened(url, source, story, index));
    }

    public void trackSendJSONAnalyticsEvent(String eventJSON, Story story) {
        dispatch("trackSendJSONAnalyticsEvent", p -> p.trackSendJSONAnalyticsEvent(eventJSON, story));
    }

    public void trackSendAnalyticsEvent(String screen, String type, String feedId, Story story, Integer index) {
        dispatch("trackSendAnalyticsEvent", p -> p.trackSendAnalyticsEvent(screen, type, feedId, story, index));
    }

    public void trackOnboardingSkipped(String screenId) {
        dispatch("trackOnboardingSkipped", p -> p.trackOnboardingSkipped(screenId));
    }

    public void trackOnboardingCompleted(String screenId) {
        dispatch("trackOnboardingCompleted", p -> p.trackOnboardingCompleted(screenId));
    }

    public void trackOnboardingActionTapped(String screenName) {
        dispatch("trackOnboardingActionTapped", p -> p.trackOnboardingActionTapped(screenName));
    }

    public void trackSubscriptionClicked() {
        dispatch("trackSubscriptionClicked", p -> p.trackSubscriptionClicked());
    }

    public void trackSubscriptionChosen(String productId) {
        dispatch("trackSubscriptionChosen", p -> p.trackSubscriptionChosen(productId));
    }

    public void trackAudioPlay(String uri, Story story) {
        dispatch("trackAudioPlay", p -> p.trackAudioPlay(uri, story));
    }

    public void trackAudioPause(String uri, Story story) {
        dispatch("trackAudioPause", p -> p.trackAudioPause(uri, story));
    }

    public void trackAudioDismiss(String uri, Story story) {
        dispatch("trackAudioDismiss", p -> p.trackAudioDismiss(uri, story));
    }

    public void trackShare(String feedId, Story story, Integer index) {
        dispatch("trackShare", p -> p.trackShare(feedId, story, index));
    }

    public void trackSave(String feedId, Story story, Integer index) {
        dispatch("trackSave", p -> p.trackSave(feedId, story, index));
    }

    public void trackUnsave(String feedId, Story story, Integer index) {
        dispatch("trackUnsave", p -> p.trackUnsave(feedId, story, index));
    }
}
