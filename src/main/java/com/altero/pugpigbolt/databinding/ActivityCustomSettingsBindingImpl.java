/*
 * Completes the custom settings binding by unpacking the layout's views, recording pending changes
 * in a bit mask, and pushing theme colours onto the clear-cache button and the toolbar. setTheme
 * and invalidateAll set bits in mDirtyFlags under the object lock and then request a rebind.
 * executeBindings later takes and clears the mask in one locked step, reads the theme's colours,
 * and applies them. Bit 0x1 marks a new theme and bit 0x2 a full refresh, and either one triggers
 * the same restyle.
 */
package com.altero.pugpigbolt.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

public class ActivityCustomSettingsBindingImpl extends ActivityCustomSettingsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.configuration_mode, 3);
        sViewsWithIds.put(R.id.cache_size, 4);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityCustomSettingsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree into an array of 5 slots, which the private constructor
        // then unpacks by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivityCustomSettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Unpacks by slot: 4 is the cache-size text, 2 the button, 3 the switch and 1 the toolbar.
        // The 0 means no observable fields are registered.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (android.widget.Button) bindings[2]
            , (android.widget.Switch) bindings[3]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            );
        // Clears the tags mapBindings used to find these views, so their tags carry no binding
        // data afterwards.
        this.clearCache.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.toolbar.setTag(null);
        // Records this binding on the root view so later bind calls on that view can find it.
        setRootTag(root);
        // Marks everything dirty so the first executeBindings pass applies colours even if
        // setTheme is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the mask rather than OR-ing into it, because executeBindings treats any
                // bit within 0x3 the same way.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true until executeBindings zeroes the mask.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the theme id is accepted. Any other id returns false and changes nothing, and a
        // value that is not a BoltTheme fails the cast.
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
        // Stored before the dirty bit is set and the rebind is requested, so the pass that request
        // schedules reads the new value.
        this.mTheme = Theme;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.theme);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so every field change is reported as not handled.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Taking and clearing the mask together means a setTheme that runs during this pass sets a
        // fresh bit and gets its own rebind instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults are what the views receive when theme is null: colour 0 is fully
        // transparent, and a null drawable removes the button background.
        int themeSignInButtonTextColour = 0;
        android.graphics.drawable.Drawable themeSignInButtonBackgroundColour = null;
        int themeSettingsToolbarTintColour = 0;
        int themeSettingsToolbarBackgroundColour = 0;
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;

        // Example: a new binding holds 0x2, and after setTheme it holds 0x3; a later setTheme
        // alone leaves 0x1. All three pass this test, so a null theme still runs through and
        // resets the colours.
        if ((dirtyFlags & 0x3L) != 0) {



                if (theme != null) {
                    themeSignInButtonTextColour = theme.getSign_in_sign_in_button_text_colour();
                    themeSettingsToolbarTintColour = theme.getSettings_toolbar_tintColour();
                    themeSignInButtonBackgroundColour = theme.getSign_in_sign_in_button_background_colour();
                    themeSettingsToolbarBackgroundColour = theme.getSettings_toolbar_backgroundColour();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.clearCache, themeSignInButtonBackgroundColour);
            this.clearCache.setTextColor(themeSignInButtonTextColour);
            // The toolbar colour is an int, so it is wrapped in a ColorDrawable; the theme already
            // gives the button background as a Drawable.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.toolbar, androidx.databinding.adapters.Converters.convertColorToDrawable(themeSettingsToolbarBackgroundColour));
            this.toolbar.setTitleTextColor(themeSettingsToolbarTintColour);
        }
    }
    /**
     * Starts with all bits set, so the binding counts as pending from the start; the constructor's
     * invalidateAll then narrows it to 0x2.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
}
