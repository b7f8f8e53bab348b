/*
 * Declares the events the app reports, covering screens, links, raw JSON events, onboarding,
 * subscriptions, audio and story actions, as empty hooks. AnalyticsDispatcher calls every hook on
 * every added provider, so a subclass overrides only what it forwards.
 */
package com.altero.pugpigbolt.net.analytics;

import android.app.Activity;

import com.altero.pugpigbolt.domain.Story;

/**
 * Base type of every analytics provider. App creates the modules named in R.string.analytics_modules
 * by reflection, so each needs a public no-argument constructor; one whose settings
 * (BoltConfig.analytics) are bad throws InvalidParameterException and is skipped. Every event does
 * nothing here, so a provider overrides only the events it sends on.
 */
public abstract class Analytics {

    /**
     * Each hook runs inside AnalyticsDispatcher's try block, so a RuntimeException thrown by an
     * override is logged there and never reaches the caller or the other providers.
     */
    public void setScreen(Activity activity, String screenName, String feedId, Story story) { }

    public void trackExternalLinkOpened(String url, String source, Story story, Integer index) { }

    /**
     * The event arrives as an unparsed JSON string; each provider parses or forwards it itself.
     */
    public void trackSendJSONAnalyticsEvent(String eventJSON, Story story) { }

    public void trackSendAnalyticsEvent(String screen, String type, String feedId, Story story, Integer index) { }

    public void trackOnboardingSkipped(String screenId) { }

    public void trackOnboardingCompleted(String screenId) { }

    public void trackOnboardingActionTapped(String screenName) { }

    public void trackSubscriptionClicked() { }

    public void trackSubscriptionChosen(String productId) { }

    public void trackAudioPlay(String uri, Story story) { }

    public void trackAudioPause(String uri, Story story) { }

    public void trackAudioDismiss(String uri, Story story) { }

    public void trackShare(String feedId, Story story, Integer index) { }

    public void trackSave(String feedId, Story story, Integer index) { }

    public void trackUnsave(String feedId, Story story, Integer index) { }
}
