/*
 * Lets a gallery image page turn the parent activity's swipe paging off and on, for example while
 * its image is zoomed.
 */
package com.altero.pugpigbolt.ui.actions;

/**
 * Implemented by the activity that pages through gallery images, so an image page can stop the
 * paging while its image is zoomed.
 */
public interface ImageGalleryActions {
    void setScrollingEnabled(boolean scrollingEnabled);
}
