package com.altero.pugpigbolt.ui.adapter;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.altero.pugpigbolt.ui.fragment.GalleryImageFragment;

import java.util.List;

public class ImageGalleryAdapter extends FragmentStatePagerAdapter {

    private List<GalleryImage> images;

    public ImageGalleryAdapter(FragmentManager fragmentManager, List<GalleryImage> images) {
        super(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.images = images;
    }

    @Override
    public Fragment getItem(int position) {
        GalleryImageFragment fragment = new GalleryImageFragment();
        Bundle args = new Bundle();
        // A position past the end of the list gets a fragment with an empty argument bundle
        // instead of throwing.
        if (position < images.size()) {
            GalleryImage img = images.get(position);
            args.putString("URL", img.url);
            args.putString("CAPTION", img.caption);
            args.putString("COPYRIGHTMESSAGE", img.copyright);
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * Holds three strings that getItem reads directly through package-private fields; any of them
     * may be null and is passed on unchanged.
     */
    public static class GalleryImage {
        final String url;
        final String caption;
        final String copyright;

        public GalleryImage(String url, String caption, String copyright) {
            this.url = url;
            this.caption = caption;
            this.copyright = copyright;
        }
    }
}
