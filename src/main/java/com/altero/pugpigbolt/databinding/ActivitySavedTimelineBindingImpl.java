/*
 * Applies a BoltTheme's saved-screen settings to the saved-timeline layout: the root and toolbar
 * background colours, the toolbar title colour, and the background image's drawable, scale type
 * and visibility. The constructor resolves the inflated tree into six slots and calls
 * invalidateAll. setTheme stores the theme, ORs dirty bit 0x1 and requests a rebind.
 * executeBindings then takes and clears the bits under the object lock and writes every themed
 * view. mDirtyFlags, guarded by synchronized(this), is the only shared state.
 */
package com.altero.pugpigbolt.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

public class ActivitySavedTimelineBindingImpl extends ActivitySavedTimelineBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Views that have ids but no themed attributes get fixed slots 3 to 5 in the bindings
        // array. Slots 0 to 2 hold the root, the background image and the toolbar, whose tags the
        // constructor clears.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.webview_parent, 3);
        sViewsWithIds.put(R.id.timeline_container, 4);
        sViewsWithIds.put(R.id.video_background, 5);
    }
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public ActivitySavedTimelineBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 6 has to cover every slot index cast below, 0 through 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivitySavedTimelineBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.FrameLayout) bindings[4]
            , (androidx.appcompat.widget.Toolbar) bindings[2]
            , (android.widget.FrameLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[3]
            );
        this.backgroundImage.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.toolbar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This overwrites the flags instead of ORing them. 0x2 is the rebind-everything
                // bit, and it falls inside the same 0x3 mask as a theme change.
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
        // Only the theme id is handled. Any other id returns false, and a value that is not a
        // BoltTheme fails the cast.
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
        // The field is written before the bit is set, so a pass that sees the bit also sees the
        // new theme. Several calls before that pass just OR the same bit and merge into one
        // update.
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
            // Reading and zeroing the flags together under the lock means a setTheme arriving
            // mid-pass sets a fresh bit for a later pass instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults apply when the theme is null: colours of 0 (fully transparent),
        // visibility 0 (equal to View.VISIBLE), and a null image and scale type.
        int theme_saved_backgroundImageVisible = 0;
        int theme_saved_backgroundColour = 0;
        int theme_saved_toolbar_tintColour = 0;
        int theme_saved_toolbar_backgroundColour = 0;
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;
        android.graphics.drawable.Drawable theme_saved_backgroundImage = null;
        android.widget.ImageView.ScaleType theme_saved_backgroundImageScaleType = null;

        // Example: after setTheme the flags are 0x1, and 0x1 & 0x3 is non-zero, so the theme is
        // read. After invalidateAll, 0x2 & 0x3 gives the same result.
        if ((dirtyFlags & 0x3L) != 0) {

                if (theme != null) {
                    // read Theme.saved_backgroundImage
                    theme_saved_backgroundImage = theme.getSaved_backgroundImage();
                    // read Theme.saved_backgroundImageScaleType
                    theme_saved_backgroundImageScaleType = theme.getSaved_backgroundImageScaleType();
                    // read Theme.saved_toolbar_backgroundColour
                    theme_saved_toolbar_backgroundColour = theme.getSaved_toolbar_backgroundColour();
                    // read Theme.saved_backgroundImageVisible
                    theme_saved_backgroundImageVisible = theme.getSaved_backgroundImageVisible();
                    // read Theme.saved_backgroundColour
                    theme_saved_backgroundColour = theme.getSaved_backgroundColour();
                    // read Theme.saved_toolbar_tintColour
                    theme_saved_toolbar_tintColour = theme.getSaved_toolbar_tintColour();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.backgroundImage, theme_saved_backgroundImage);
            this.backgroundImage.setScaleType(theme_saved_backgroundImageScaleType);
            this.backgroundImage.setVisibility(theme_saved_backgroundImageVisible);
            // convertColorToDrawable wraps the int in a ColorDrawable, so with a null theme the
            // root gets a transparent background rather than keeping its old one.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, androidx.databinding.adapters.Converters.convertColorToDrawable(theme_saved_backgroundColour));
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.toolbar, androidx.databinding.adapters.Converters.convertColorToDrawable(theme_saved_toolbar_backgroundColour));
            this.toolbar.setTitleTextColor(theme_saved_toolbar_tintColour);
        }
    }
    /**
     * Starts as all ones, but the constructor's invalidateAll replaces it with 0x2 before any pass
     * runs.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
}
