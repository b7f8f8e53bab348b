/*
 * Supplies a view pager with one ContentFragment per story in a timeline, giving each fragment the
 * source screen, the timeline's feed id and the story's string form as arguments. The story list
 * is read from the timeline once, at construction. An empty timeline still yields one page, built
 * with no story argument. getArticleIndexOf maps a story back to its page by comparing absolute
 * URLs. saveState returns null, so the pager gets no adapter state to restore.
 */
package com.altero.pugpigbolt.ui.adapter;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.domain.Timeline;
import com.altero.pugpigbolt.ui.fragment.ContentFragment;

import java.util.List;

public class ArticleContentPagerAdapter extends FragmentStatePagerAdapter {
    private final List<Story> articles;
    private final String sourceScreen;
    private final Timeline timeline;

    public ArticleContentPagerAdapter(FragmentManager fragmentManager, String sourceScreen, Timeline timeline) {
        super(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.sourceScreen = sourceScreen;
        this.timeline = timeline;
        articles = this.timeline.getArticles();
    }

    @Override
    public Fragment getItem(int position) {
        ContentFragment fragment = new ContentFragment();
        Bundle args = new Bundle();
        args.putString ("SOURCE_SCREEN", sourceScreen);
        args.putString ("FEED_ID", timeline.getFeedId());
        // The guard covers the placeholder page: with no articles, position 0 gets no STORY_JSON,
        // and the fragment receives only the screen and feed id.
        if (articles.size() > 0 && position < articles.size())
        {
            args.putString ("STORY_JSON", articles.get(position).toString());
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        // Reports at least one page, so an empty timeline still shows that placeholder page.
        if (articles.size() > 0)
            return articles.size();

        return 1;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    public int getArticleIndexOf(Story story) {
        for (int i = 0; i < articles.size(); i++) {
            if (articles.get(i).getAbsoluteUrl().equals(story.getAbsoluteUrl()))
                return i;
        }
        // Falls back to 0 when no URL matches, so an unknown story opens the first page.
        return 0;
    }
}
