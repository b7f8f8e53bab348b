/*
 * Applies a BoltTheme to the add-section preferences screen. The constructor maps the layout's
 * views into an array, hands the toolbar and container to the parent, then invalidates so the
 * first frame binds. setTheme and invalidateAll set bits in mDirtyFlags under the object lock and
 * request a rebind. executeBindings later snapshots and clears those bits and, if either is set,
 * reads every colour and font from the theme and pushes them onto the scroll background, the
 * header text and the toolbar.
 */
package com.altero.pugpigbolt.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

public class ActivityAddSectionPreferencesBindingImpl extends ActivityAddSectionPreferencesBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids that carry no binding expression to their slot in the bindings array; here
     * that is only the timelines container, at slot 4.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.edit_timelines_container, 4);
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    private final androidx.core.widget.NestedScrollView mboundView2;
    private final android.widget.TextView mboundView3;

    public ActivityAddSectionPreferencesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Five slots: 0 to 3 are the views with bound values, found by their layout tags, and 4 is
        // the id-mapped container.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivityAddSectionPreferencesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[4]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the binding marker tags the layout left on these views once they have been
        // captured.
        this.mboundView0.setTag(null);
        this.mboundView2 = (androidx.core.widget.NestedScrollView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.toolbar.setTag(null);
        setRootTag(root);
        // Forces a first executeBindings so the views get theme values, or defaults, even before
        // setTheme is called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs: 0x2 alone is the invalidate-all bit, and it is
                // enough because executeBindings tests the mask 0x3.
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
        // Only the theme variable is accepted; any other id returns false, and a non-BoltTheme
        // value for the theme id fails the cast.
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
            // Sets bit 0; for example, flags 0x0 become 0x1, and 0x1 & 0x3 is non-zero, so the
            // next executeBindings reapplies the theme.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.theme);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the local field count is 0), so there is nothing to
        // react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Because the flags are read and cleared together under the lock, a setTheme that
            // arrives during binding sets a fresh bit and triggers another pass instead of being
            // lost.
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // theme
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;
        // theme != null
        boolean themeJavaLangObjectNull = false;
        // theme.getSettings_list_sectionHeader_font_colour()
        int themeGetSettingsListSectionHeaderFontColour = 0;
        // theme.getSettings_toolbar_tintColour()
        int themeGetSettingsToolbarTintColour = 0;
        // theme.getSettings_list_sectionHeader_font()
        android.graphics.Typeface themeGetSettingsListSectionHeaderFont = null;
        // theme.getSettings_backgroundColour()
        int themeGetSettingsBackgroundColour = 0;
        // theme.getSettings_toolbar_backgroundColour()
        int themeGetSettingsToolbarBackgroundColour = 0;

        if ((dirtyFlags & 0x3L) != 0) {
            // read theme != null
            themeJavaLangObjectNull = (theme) != (null);
            // With a null theme every value keeps its default, colours 0 and a null typeface, so
            // the views get a transparent background and transparent text colours.
            if (themeJavaLangObjectNull) {
                // read theme.getSettings_list_sectionHeader_font_colour()
                themeGetSettingsListSectionHeaderFontColour = theme.getSettings_list_sectionHeader_font_colour();
                // read theme.getSettings_toolbar_tintColour()
                themeGetSettingsToolbarTintColour = theme.getSettings_toolbar_tintColour();
                // read theme.getSettings_list_sectionHeader_font()
                themeGetSettingsListSectionHeaderFont = theme.getSettings_list_sectionHeader_font();
                // read theme.getSettings_backgroundColour()
                themeGetSettingsBackgroundColour = theme.getSettings_backgroundColour();
                // read theme.getSettings_toolbar_backgroundColour()
                themeGetSettingsToolbarBackgroundColour = theme.getSettings_toolbar_backgroundColour();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            ViewBindingAdapter.setBackground(this.mboundView2, Converters.convertColorToDrawable(themeGetSettingsBackgroundColour));
            this.mboundView3.setTypeface(themeGetSettingsListSectionHeaderFont);
            this.mboundView3.setTextColor(themeGetSettingsListSectionHeaderFontColour);
            ViewBindingAdapter.setBackground(this.toolbar, Converters.convertColorToDrawable(themeGetSettingsToolbarBackgroundColour));
            this.toolbar.setTitleTextColor(themeGetSettingsToolbarTintColour);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
}
