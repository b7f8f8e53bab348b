/*
 * Binds a BoltTheme to the fragment's views, using the data binding runtime. setTheme stores the
 * theme, marks flag 0x1 and requests a rebind, and invalidateAll marks flag 0x2. executeBindings
 * then reads and clears the flags and pushes the theme's values onto the views. mDirtyFlags is
 * shared between these calls and is only touched inside synchronized(this).
 */
package com.altero.pugpigbolt.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.google.android.material.tabs.TabLayout;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.views.ViewPager;

/**
 * Shows the theme's timeline background image behind the pager and colours the tab bar with the
 * timeline picker background. Tab colours, the error view and the loading mask are styled by
 * TimelineGroupFragment and its helpers.
 */
public class FragmentTimelinegroupBindingImpl extends FragmentTimelinegroupBinding  {

    /**
     * Null because the layout includes no other layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps ids of views that have no bindings to slots 3 to 5 of the bindings array that
        // mapBindings fills; slots 0 to 2 hold the tagged bound views.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.viewpager, 3);
        sViewsWithIds.put(R.id.timelinegroup_error, 4);
        sViewsWithIds.put(R.id.loading_indicator, 5);
    }
    // views
    @NonNull
    private final FrameLayout mboundView0;
    @NonNull
    private final ImageView mboundView1;

    public FragmentTimelinegroupBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree once and fills a 6-slot array, which the private
        // constructor then hands out by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentTimelinegroupBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observed local fields, matching onFieldChange, which never reports
        // a change.
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[5]
            , (TabLayout) bindings[2]
            , (LinearLayout) bindings[4]
            , (ViewPager) bindings[3]
            );
        this.mboundView0 = (FrameLayout) bindings[0];
        // Clears the layout's binding tags, which mapBindings has already used to find these
        // views.
        this.mboundView0.setTag(null);
        this.mboundView1 = (ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.tabbar.setTag(null);
        setRootTag(root);
        // Forces the first pass to apply the theme even if setTheme is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, but 0x2 falls inside the 0x3 mask either way, so
                // the next pass applies everything.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // There are no included bindings to ask, so only this binding's own flags count.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Theme is the only variable; any other id returns false, so the caller knows it was not
        // set.
        if (BR.theme == variableId) {
            setTheme((BoltTheme) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTheme(@Nullable BoltTheme Theme) {
        this.mTheme = Theme;
        synchronized(this) {
            // OR keeps a pending 0x2, so calling invalidateAll and then setTheme gives 0x3.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.theme);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are watched, so no field change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The snapshot and the clear happen under one lock. A setTheme that arrives during the
            // pass therefore sets its flag again and gets its own pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Reads the field once so that the whole pass uses one theme.
        BoltTheme theme = mTheme;
        Drawable themeTimelineBackgroundImage = null;
        ImageView.ScaleType themeTimelineBackgroundImageScaleType = null;
        // 0 equals View.VISIBLE, so this default would show the image.
        int themeTimelineBackgroundImageVisible = 0;
        int themeTimelinepickerBackgroundColour = 0;

        // The mask covers both flags: setTheme alone gives 0x1 and invalidateAll gives 0x2, and
        // both pass.
        if ((dirtyFlags & 0x3L) != 0) {

                // As in the other background image bindings, a pass without a theme fails:
                // setScaleType(null) throws. The code always sets the theme before the first frame.
                if (theme != null) {
                    themeTimelineBackgroundImage = theme.getTimeline_backgroundImage();
                    themeTimelineBackgroundImageScaleType = theme.getTimeline_backgroundImageScaleType();
                    themeTimelineBackgroundImageVisible = theme.getTimeline_backgroundImageVisible();
                    themeTimelinepickerBackgroundColour = theme.getTimelinepicker_backgroundColour();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            ImageViewBindingAdapter.setImageDrawable(this.mboundView1, themeTimelineBackgroundImage);
            this.mboundView1.setScaleType(themeTimelineBackgroundImageScaleType);
            this.mboundView1.setVisibility(themeTimelineBackgroundImageVisible);
            // The int colour is wrapped in a ColorDrawable before it is set as the background.
            ViewBindingAdapter.setBackground(this.tabbar, Converters.convertColorToDrawable(themeTimelinepickerBackgroundColour));
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
}
