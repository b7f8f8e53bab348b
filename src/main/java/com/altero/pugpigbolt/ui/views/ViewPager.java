/*
 * A ViewPager whose scrolling can be switched off. While scrollingEnabled is false, touch
 * handling, touch interception and scrollTo all do nothing, so neither touch nor scrollTo calls
 * move the pager.
 */
package com.altero.pugpigbolt.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPager extends androidx.viewpager.widget.ViewPager
{
    /**
     * Package-private and true by default; setScrollingEnabled is the public way to change it.
     */
    boolean scrollingEnabled = true;

    public ViewPager(Context context)
    {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The && short-circuits, so when scrolling is disabled the superclass never sees the event
        // and false is returned.
        return scrollingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        return scrollingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public void scrollTo(int x, int y)
    {
        if(scrollingEnabled)
            super.scrollTo(x, y);
    }

    public void setScrollingEnabled(boolean enabled)
    {
        scrollingEnabled = enabled;
    }
}
