/*
 * Turns a list of feed references into pager pages, one TimelineFragment per feed. The constructor
 * builds two lists with the same index: display titles and feed ids. Draft feeds get a "[Draft] "
 * prefix, and long titles are cut with an ellipsis. getItem passes the feed id as the fragment
 * argument, and setPrimaryItem records the fragment currently shown as activeFragment.
 */
package com.altero.pugpigbolt.ui.adapter;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.ui.fragment.TimelineFragment;

import java.util.ArrayList;

public class TimelinePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Maximum title length in characters, counting the draft prefix and the ellipsis.
     */
    private static final int maxTitleLength = 30;

    private final ArrayList<String> titles;
    private final ArrayList<String> feedids;

    public TimelineFragment activeFragment;


    public TimelinePagerAdapter(FragmentManager fragmentManager, ArrayList<FeedReference> feedrefs) {
        super(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        titles = new ArrayList<>();
        feedids = new ArrayList<>();

        for (FeedReference feedref : feedrefs) {
            String title = feedref.title;
            if (feedref.isDraft) {
                title = "[Draft] " + title;
            }

            // The draft prefix counts toward the limit. A 40-character title is cut to its first
            // 29 characters, trimmed, and given "…", so the result is at most 30 characters.
            if (title.length() > maxTitleLength)
                title = title.substring(0, maxTitleLength -1).trim() + "…";

            titles.add(title);
            feedids.add(feedref.identifier);
        }
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Fragment getItem(int position) {
        TimelineFragment fragment = new TimelineFragment();
        Bundle args = new Bundle();
        args.putString("TIMELINE_FEED_ID", getFeedId(position));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public String getFeedId(int position) {
        return feedids.get(position);
    }

    public int indexOfFeedId(String feedId) {
        // Returns -1 when no feed has this id, as ArrayList.indexOf does.
        return feedids.indexOf(feedId);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // The cast relies on getItem creating only TimelineFragment pages.
        if (activeFragment != object) {
            activeFragment = (TimelineFragment) object;
        }
    }
}
