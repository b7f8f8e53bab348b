package com.altero.pugpigbolt.databinding;

import android.graphics.Typeface;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.views.ZoomableImageView;

public class FragmentGalleryImageBindingImpl extends FragmentGalleryImageBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.gallery_image, 3);
        sViewsWithIds.put(R.id.gallery_progress, 4);
    }
    // views
    @NonNull
    private final FrameLayout mboundView0;

    public FragmentGalleryImageBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentGalleryImageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            , (TextView) bindings[2]
            , (ZoomableImageView) bindings[3]
            , (ProgressBar) bindings[4]
            );
        // Clearing the binding tags leaves the views' tags free for other uses.
        this.galleryCaption.setTag(null);
        this.galleryCopyright.setTag(null);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Registers this binding on the root view so it can be found from that view again.
        setRootTag(root);
        // Schedules the first pass so the views get values even before any theme is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x2 instead of OR-ing is enough because a full refresh also covers the
                // theme bit 0x1.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Non-zero means a change is waiting for executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Returns false for any variable ID other than theme, leaving state unchanged; a value
        // that is not a BoltTheme fails the cast with ClassCastException.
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
        // Writing the field before the lock means the next executeBindings, which reads mTheme
        // after its own synchronized block, sees this value.
        this.mTheme = Theme;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of the theme property on this binding; the rebind request that
        // follows is what actually restyles the views.
        notifyPropertyChanged(BR.theme);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is never a field change to handle.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Take-and-clear under the lock: changes that arrive after the snapshot set a new bit and
        // get their own pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Theme
        BoltTheme theme = mTheme;
        // Theme.content_image_caption_font_colour
        int themeContentImageCaptionFontColour = 0;
        // Theme.content_image_backgroundColour
        int themeContentImageBackgroundColour = 0;
        // Theme.content_image_copyright_font_colour
        int themeContentImageCopyrightFontColour = 0;
        // Theme.content_image_copyright_font
        Typeface themeContentImageCopyrightFontAndroidGraphicsTypefaceNull = null;
        // Mask 0x3 runs the block for the theme bit, the full-refresh bit, or both.
        if ((dirtyFlags & 0x3L) != 0) {

                // For a null theme every colour stays 0, which convertColorToDrawable turns into a
                // transparent background, and the typeface stays null.
                if (theme != null) {
                    // read Theme.content_image_caption_font_colour
                    themeContentImageCaptionFontColour = theme.getContent_image_caption_font_colour();
                    // read Theme.content_image_backgroundColour
                    themeContentImageBackgroundColour = theme.getContent_image_backgroundColour();
                    // read Theme.content_image_copyright_font_colour
                    themeContentImageCopyrightFontColour = theme.getContent_image_copyright_font_colour();
                    // read Theme.content_image_copyright_font
                    themeContentImageCopyrightFontAndroidGraphicsTypefaceNull = theme.getContent_image_copyright_font();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.galleryCaption.setTextColor(themeContentImageCaptionFontColour);
            this.galleryCaption.setTypeface(themeContentImageCopyrightFontAndroidGraphicsTypefaceNull);
            this.galleryCopyright.setTextColor(themeContentImageCopyrightFontColour);
            this.galleryCopyright.setTypeface(themeContentImageCopyrightFontAndroidGraphicsTypefaceNull);
            ViewBindingAdapter.setBackground(this.mboundView0, Converters.convertColorToDrawable(themeContentImageBackgroundColour));
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
