/*
 * Completes the gallery binding by finding the pager and the root frame, recording pending changes
 * in a dirty-bit mask, and setting the frame's background from the theme's content colour.
 * setTheme and invalidateAll set bits under the object lock and request a rebind. executeBindings
 * then swaps the mask to zero, reads the colour, and applies it. Bit 0x1 means a new theme and bit
 * 0x2 a full refresh, and either one repaints.
 */
package com.altero.pugpigbolt.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

public class ActivityImageGalleryBindingImpl extends ActivityImageGalleryBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Only the pager is found by id, and it goes in slot 1; slot 0 is the root frame.
        sViewsWithIds.put(R.id.imagepager, 1);
    }

    public ActivityImageGalleryBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: the root frame and the pager.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ActivityImageGalleryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // webviewParent comes from slot 0, the root of this layout, so its background is the whole
        // screen's background.
        super(bindingComponent, root, 0
            , (com.altero.pugpigbolt.ui.views.ViewPager) bindings[1]
            , (android.widget.FrameLayout) bindings[0]
            );
        this.webviewParent.setTag(null);
        setRootTag(root);
        // Guarantees a first pass that paints the background even if setTheme is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // Any other variable id is refused with false and leaves the binding unchanged.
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
        // Saved before the dirty bit is set and the rebind is requested, so the scheduled pass
        // sees it.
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
            // Reading and zeroing the mask in one locked step keeps a concurrent setTheme from
            // being dropped; it simply schedules another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Stays 0 when theme is null, and convertColorToDrawable(0) gives a transparent
        // ColorDrawable, so clearing the theme leaves the frame transparent.
        int themeContentBackgroundColour = 0;
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;

        // The 0x3 mask passes on the initial 0x2, on 0x1 after setTheme, or on both together.
        if ((dirtyFlags & 0x3L) != 0) {



                if (theme != null) {
                    themeContentBackgroundColour = theme.getContent_backgroundColour();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.webviewParent, androidx.databinding.adapters.Converters.convertColorToDrawable(themeContentBackgroundColour));
        }
    }
    /**
     * All bits stay set until the constructor's invalidateAll writes 0x2.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
}
