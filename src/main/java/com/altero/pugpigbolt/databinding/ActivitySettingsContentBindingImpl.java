/*
 * Themes the settings-content layout by painting the root and toolbar backgrounds and the toolbar
 * title colour from a BoltTheme's settings values. The constructor maps five view slots, hands
 * them to the parent and schedules a first full pass. setTheme marks bit 0x1 and asks for a
 * rebind. executeBindings consumes the bits under the object lock and writes all three properties
 * together.
 */
package com.altero.pugpigbolt.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

public class ActivitySettingsContentBindingImpl extends ActivitySettingsContentBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slots 2 to 4 hold views with ids but no themed attributes. This includes the web view,
        // which the binding passes to the parent but never writes.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.webview_parent, 2);
        sViewsWithIds.put(R.id.webview, 3);
        sViewsWithIds.put(R.id.video_background, 4);
    }
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public ActivitySettingsContentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 5 matches the highest slot used, 4, plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivitySettingsContentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No observable fields are tracked, hence the 0 here and onFieldChange always returning
        // false.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            , (android.widget.FrameLayout) bindings[4]
            , (android.webkit.WebView) bindings[3]
            , (android.widget.LinearLayout) bindings[2]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.toolbar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 forces a full pass even if no theme was ever set.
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
        // Any id other than BR.theme is rejected with false.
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
        // mTheme is stored before the dirty bit is raised, so the next pass reads the new value.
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
            // The lock makes the snapshot and the reset one step, so no concurrent setTheme bit is
            // lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These zeros stay in place for a null theme, so every colour written below becomes
        // transparent.
        int theme_settings_backgroundColour = 0;
        int theme_settings_toolbar_backgroundColour = 0;
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;
        int theme_settings_toolbar_tintColour = 0;

        if ((dirtyFlags & 0x3L) != 0) {

                if (theme != null) {
                    // read Theme.settings_toolbar_tintColour
                    theme_settings_toolbar_tintColour = theme.getSettings_toolbar_tintColour();
                    // read Theme.settings_backgroundColour
                    theme_settings_backgroundColour = theme.getSettings_backgroundColour();
                    // read Theme.settings_toolbar_backgroundColour
                    theme_settings_toolbar_backgroundColour = theme.getSettings_toolbar_backgroundColour();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Both backgrounds go through convertColorToDrawable, which turns each int into a
            // ColorDrawable, while the title colour is set as a raw int.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, androidx.databinding.adapters.Converters.convertColorToDrawable(theme_settings_backgroundColour));
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.toolbar, androidx.databinding.adapters.Converters.convertColorToDrawable(theme_settings_toolbar_backgroundColour));
            this.toolbar.setTitleTextColor(theme_settings_toolbar_tintColour);
        }
    }
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
}
