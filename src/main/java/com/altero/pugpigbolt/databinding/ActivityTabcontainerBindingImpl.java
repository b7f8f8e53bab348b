/*
 * Colours the tab-container layout from a BoltTheme's timeline values: the outer frame background,
 * the toolbar background and the toolbar title. The outer frame is itself the root view, so no
 * separate root field is kept. The constructor maps four slots and requests a first full pass.
 * setTheme raises bit 0x1. executeBindings clears the bits under the object lock and applies the
 * three values together.
 */
package com.altero.pugpigbolt.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

public class ActivityTabcontainerBindingImpl extends ActivityTabcontainerBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The content frame and navigation bar have ids but no themed attributes, so they get
        // fixed slots 2 and 3. The bar is never written by this binding.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.contentview, 2);
        sViewsWithIds.put(R.id.navigationbar, 3);
    }

    public ActivityTabcontainerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 4 covers slots 0 through 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ActivityTabcontainerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is the root and is exposed as outerFrame. Slot 1 is the toolbar. Both are themed,
        // so their tags are cleared below.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[2]
            , (com.google.android.material.bottomnavigation.BottomNavigationView) bindings[3]
            , (android.widget.LinearLayout) bindings[0]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            );
        this.outerFrame.setTag(null);
        this.toolbar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 forces a full pass on the first frame.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other variable id returns false.
        if (BR.theme == variableId) {
            setTheme((com.altero.pugpigbolt.domain.BoltTheme) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTheme(@Nullable com.altero.pugpigbolt.domain.BoltTheme Theme) {
        // The theme is stored before bit 0x1 is raised, so the next pass reads it.
        this.mTheme = Theme;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.theme);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshotting and resetting under the lock keeps a concurrent setTheme from being
            // lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // With a null theme these zeros are written, leaving the backgrounds and title
        // transparent.
        int theme_timeline_backgroundColour = 0;
        int theme_timeline_toolbar_tintColour = 0;
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;
        int theme_timeline_toolbar_backgroundColour = 0;

        if ((dirtyFlags & 0x3L) != 0) {

                if (theme != null) {
                    // read Theme.timeline_toolbar_backgroundColour
                    theme_timeline_toolbar_backgroundColour = theme.getTimeline_toolbar_backgroundColour();
                    // read Theme.timeline_toolbar_tintColour
                    theme_timeline_toolbar_tintColour = theme.getTimeline_toolbar_tintColour();
                    // read Theme.timeline_backgroundColour
                    theme_timeline_backgroundColour = theme.getTimeline_backgroundColour();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Example: dirty 0x1 & 0x3 is non-zero, so the outer frame gets a ColorDrawable of the
            // timeline background colour.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.outerFrame, androidx.databinding.adapters.Converters.convertColorToDrawable(theme_timeline_backgroundColour));
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.toolbar, androidx.databinding.adapters.Converters.convertColorToDrawable(theme_timeline_toolbar_backgroundColour));
            this.toolbar.setTitleTextColor(theme_timeline_toolbar_tintColour);
        }
    }
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
}
