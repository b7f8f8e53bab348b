/*
 * Supplies a ViewPager with exactly one ContentFragment for a single URL, passing the source
 * screen along so the page can report where it was opened from. The adapter keeps no state beyond
 * its two constructor strings.
 */
package com.altero.pugpigbolt.ui.adapter;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.altero.pugpigbolt.ui.fragment.ContentFragment;

/**
 * A single page showing one URL, for content that is not part of a timeline (a deep link, or a
 * story whose timeline is not loaded).
 */
public class ContentPagerAdapter extends FragmentStatePagerAdapter {
    private final String sourceScreen;
    private final String url;

    public ContentPagerAdapter(FragmentManager fragmentManager, String sourceScreen, String url) {
        // With this behaviour only the current fragment reaches RESUMED; with one page, that is
        // always this page.
        super(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.sourceScreen = sourceScreen;
        this.url = url;
    }

    /**
     * getCount is 1, so position is always 0 and is not used; each call builds a fresh fragment
     * from the same two strings.
     */
    @Override
    public Fragment getItem(int position) {
        // The page gets the URL, with no STORY_JSON or FEED_ID, so ContentFragment loads the link
        // and looks the story up by its URL.
        ContentFragment fragment = new ContentFragment();
        Bundle args = new Bundle();
        args.putString(ContentFragment.SOURCE_SCREEN, sourceScreen);
        args.putString(ContentFragment.URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Parcelable saveState() {
        // As in the other pagers, no page state is kept across recreation.
        return null;
    }
}
