/*
 * Passes a story to the app's share service either as a share intent with a share analytics event
 * or as a calendar intent, each silently skipped when the story lacks a share URL or calendar
 * data.
 */
package com.altero.pugpigbolt.domain;

import com.altero.pugpigbolt.App;

public class ShareStory {

    public void shareItem(Story story) {
        if (story.isShareable()) {
            App.getShare().sendShareIntent(story.getTitle(), story.getShareUrl());
            App.getAnalytics().trackShare(null, story, story.indexInTimeline);
        }
    }

    public void addToCalendar(Story story) {
        if (story.isCalendarEvent()) {
            Timeline timeline = App.getTimelineByFeedId(story.getFeedId());
            App.getShare().sendCalendarIntent(
                    story.getTitle(), story.getLocation(), story.getDescription(),
                    timeline.getUrlRewriter().sourceURL(story.getUrl()),
                    story.isAllDay(), story.getStartDate(), story.getEndDate()
            );
        }
    }

}
