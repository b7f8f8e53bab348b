/*
 * Timeline variant for saved items that uses the fixed analytics path "/SavedTimeline" as its full
 * screen name and adds no extra actions.
 */
package com.altero.pugpigbolt.ui.fragment;

public class SavedTimelineFragment extends TimelineFragment
{
  @Override
  protected String getAnalyticsScreenBase() {
    return "/SavedTimeline";
  }

  @Override
  protected String getAnalyticsScreenName() {
    return getAnalyticsScreenBase();
  }

  @Override
  protected String getTitle() {
    return "SavedTimeline";
  }

  @Override
  protected void additionalActions() {}
}
