/*
 * Concrete binding for fragment_content that copies theme values onto the root frame and the
 * background image. setTheme records the theme, sets dirty bit 0x1 and requests a rebind, and
 * invalidateAll sets bit 0x2. The runtime later calls executeBindings, which takes and clears
 * those bits under the object's lock, then applies the background colour, image, scale type and
 * visibility in one pass. mDirtyFlags is the state shared between callers and the binding pass,
 * and the methods touch it only inside synchronized blocks.
 */
package com.altero.pugpigbolt.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

public class FragmentContentBindingImpl extends FragmentContentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views found by ID are placed at these indexes of the bindings array. Indexes 0 and 1,
        // the root frame and the background image, take bound values and are located through their
        // binding tags instead. The size 6 passed to mapBindings must cover the highest index, 5.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.loading_indicator, 2);
        sViewsWithIds.put(R.id.webview, 3);
        sViewsWithIds.put(R.id.advert_container, 4);
        sViewsWithIds.put(R.id.paywall_container, 5);
    }
    // views
    @NonNull
    private final FrameLayout mboundView0;

    public FragmentContentBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentContentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observed local fields, which is why onFieldChange returns false.
        // Slots map to the parent's arguments in order: slot 4 becomes advertContainer, 1
        // backgroundImage, 2 loadingIndicator, 5 paywallContainer and 3 webview.
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[4]
            , (ImageView) bindings[1]
            , (ProgressBar) bindings[2]
            , (FrameLayout) bindings[5]
            , (WebView) bindings[3]
            );
        // Clears the binding tag used to locate the view so the tag is free for other uses.
        this.backgroundImage.setTag(null);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // Queues an initial pass; without it the views would keep their layout values until a
        // theme is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 means refresh everything. It replaces any pending bits rather than
                // OR-ing into them, because a full pass applies everything the theme bit would.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a change has not yet been consumed by executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the theme variable is known here. Any other ID leaves the binding unchanged and
        // returns false.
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
        // The field is written before the locked bit update, so a pass that sees bit 0x1 also sees
        // the new theme.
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
        // Copying and zeroing the bits in one locked step means a setTheme that arrives after this
        // point sets a fresh bit and gets its own pass instead of being cleared unseen.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Theme
        BoltTheme theme = mTheme;
        // Theme.content_backgroundImageVisible
        int themeContentBackgroundImageVisible = 0;
        // Theme.content_backgroundColour
        int themeContentBackgroundColour = 0;
        // Theme.content_backgroundImageScaleType
        ImageView.ScaleType themeContentBackgroundImageScaleType = null;
        // Theme.content_backgroundImage
        Drawable themeContentBackgroundImage = null;
        // Mask 0x3 passes on the theme bit, the full-refresh bit, or both. After invalidateAll the
        // flags are 0x2, and 0x2 & 0x3 = 2, so the block runs.
        if ((dirtyFlags & 0x3L) != 0) {

                // With a null theme the locals keep their defaults. For example, visibility 0 is
                // View.VISIBLE and colour 0 becomes a fully transparent background drawable.
                if (theme != null) {
                    // read Theme.content_backgroundImageVisible
                    themeContentBackgroundImageVisible = theme.getContent_backgroundImageVisible();
                    // read Theme.content_backgroundColour
                    themeContentBackgroundColour = theme.getContent_backgroundColour();
                    // read Theme.content_backgroundImageScaleType
                    themeContentBackgroundImageScaleType = theme.getContent_backgroundImageScaleType();
                    // read Theme.content_backgroundImage
                    themeContentBackgroundImage = theme.getContent_backgroundImage();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.backgroundImage.setScaleType(themeContentBackgroundImageScaleType);
            ImageViewBindingAdapter.setImageDrawable(this.backgroundImage, themeContentBackgroundImage);
            this.backgroundImage.setVisibility(themeContentBackgroundImageVisible);
            ViewBindingAdapter.setBackground(this.mboundView0, Converters.convertColorToDrawable(themeContentBackgroundColour));
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
