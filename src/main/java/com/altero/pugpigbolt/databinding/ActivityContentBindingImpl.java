/*
 * Applies a BoltTheme's content colours to the content screen: the root FrameLayout's background
 * and the toolbar's background and title colour. The constructor maps five views, hands four to
 * the parent, keeps the root, and invalidates so a first pass runs. setTheme and invalidateAll set
 * dirty bits under the lock and request a rebind. executeBindings takes and clears the bits, reads
 * the three colours once, and applies them.
 */
package com.altero.pugpigbolt.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

public class ActivityContentBindingImpl extends ActivityContentBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The web view parent, view pager and video background are located by id at slots 2 to 4; they
     * get no theme values.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.webview_parent, 2);
        sViewsWithIds.put(R.id.viewpager, 3);
        sViewsWithIds.put(R.id.video_background, 4);
    }
    // views
    private final android.widget.FrameLayout mboundView0;

    public ActivityContentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Slots 0 and 1, the root and the toolbar, are the views with bindings, found by their
        // layout tags.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivityContentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            , (android.widget.FrameLayout) bindings[4]
            , (androidx.viewpager.widget.ViewPager) bindings[3]
            , (android.widget.LinearLayout) bindings[2]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.toolbar.setTag(null);
        setRootTag(root);
        // Runs after the fields are set, since the rebind it schedules touches the toolbar and the
        // root.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets the invalidate-all bit alone; any pending theme bit is dropped because the
                // full pass rereads the theme anyway.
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
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Any other variable id is rejected with false, and the theme id needs a BoltTheme or the
        // cast throws.
        if (BR.theme == variableId) {
            setTheme((com.altero.pugpigbolt.domain.BoltTheme) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setTheme(com.altero.pugpigbolt.domain.BoltTheme Theme) {
        this.mTheme = Theme;
        synchronized(this) {
            // For example, with flags 0, setting a theme gives 0x1, and 0x1 & 0x3 = 0x1, so the
            // next pass reapplies all three colours.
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
            dirtyFlags = mDirtyFlags;
            // Because the flags are taken and cleared under the lock, a change made while binding
            // sets a new bit and is picked up by a later pass.
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // theme.getContent_toolbar_tintColour()
        int themeGetContentToolbarTintColour = 0;
        // theme.getContent_toolbar_backgroundColour()
        int themeGetContentToolbarBackgroundColour = 0;
        // theme.getContent_backgroundColour()
        int themeGetContentBackgroundColour = 0;
        // theme != null
        boolean themeJavaLangObjectNull = false;
        // theme
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;

        if ((dirtyFlags & 0x3L) != 0) {
            // read theme != null
            themeJavaLangObjectNull = (theme) != (null);
            // A null theme leaves all three colours at 0, so both backgrounds become transparent
            // ColorDrawables and the toolbar title is transparent.
            if (themeJavaLangObjectNull) {
                // read theme.getContent_toolbar_tintColour()
                themeGetContentToolbarTintColour = theme.getContent_toolbar_tintColour();
                // read theme.getContent_toolbar_backgroundColour()
                themeGetContentToolbarBackgroundColour = theme.getContent_toolbar_backgroundColour();
                // read theme.getContent_backgroundColour()
                themeGetContentBackgroundColour = theme.getContent_backgroundColour();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            ViewBindingAdapter.setBackground(this.mboundView0, Converters.convertColorToDrawable(themeGetContentBackgroundColour));
            ViewBindingAdapter.setBackground(this.toolbar, Converters.convertColorToDrawable(themeGetContentToolbarBackgroundColour));
            this.toolbar.setTitleTextColor(themeGetContentToolbarTintColour);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
}
