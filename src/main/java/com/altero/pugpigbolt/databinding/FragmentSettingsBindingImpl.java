/*
 * Keeps the settings screen's root scroll view painted with the theme's settings background
 * colour. setTheme and invalidateAll set bits in mDirtyFlags and ask for a rebind. The next
 * executeBindings pass takes and clears those bits under the lock. If either bit was set, it reads
 * the colour from the theme and sets it as the scroll view's background. settings_container is
 * only looked up by id and handed to the base class.
 */
package com.altero.pugpigbolt.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

/**
 * Paints the settings scroll view with the theme's settings background colour. The cells added
 * to settings_container are styled by SettingsFragment.
 */
public class FragmentSettingsBindingImpl extends FragmentSettingsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // mapBindings puts the view with this id into slot 1 of the bindings array; slot 0 is
        // always the root.
        sViewsWithIds.put(R.id.settings_container, 1);
    }
    // views
    @NonNull
    private final ScrollView mboundView0;

    public FragmentSettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count of 2 covers the root ScrollView at slot 0 and settings_container at slot 1, so
        // it must grow if sViewsWithIds gains an entry.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private FragmentSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[1]
            );
        this.mboundView0 = (ScrollView) bindings[0];
        // Clears the tag that mapBindings used to find the root, which leaves the view's tag free.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules the first pass so the background is applied even if setTheme is never called.
        // With no theme the colour stays 0, which gives a transparent ColorDrawable.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 1 asks for a full pass. Assigning it replaces any pending bits, which loses
                // nothing because both bits lead to the same work.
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
        if (BR.theme == variableId) {
            // A value that is not a BoltTheme makes this cast throw ClassCastException; null
            // passes through and clears the theme.
            setTheme((BoltTheme) variable);
        }
        else {
            // Any other id is reported as not handled, so the caller can tell that this layout has
            // no such variable.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTheme(@Nullable BoltTheme Theme) {
        this.mTheme = Theme;
        synchronized(this) {
            // OR keeps a pending full-pass bit, so the theme bit is added to the pending bits and
            // does not replace them.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.theme);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so no observable field is registered and nothing can change
        // here.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Copying and zeroing under the lock means a setTheme during this pass sets a fresh
            // bit for another pass instead of being lost.
            mDirtyFlags = 0;
        }
        BoltTheme theme = mTheme;
        int themeSettingsBackgroundColour = 0;

        // The 0x3 mask matches the theme bit or the full-pass bit. After invalidateAll the flags
        // are 0x2, and 0x2 & 0x3 = 0x2, so the colour is applied.
        if ((dirtyFlags & 0x3L) != 0) {

                if (theme != null) {
                    themeSettingsBackgroundColour = theme.getSettings_backgroundColour();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            ViewBindingAdapter.setBackground(this.mboundView0, Converters.convertColorToDrawable(themeSettingsBackgroundColour));
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
}
