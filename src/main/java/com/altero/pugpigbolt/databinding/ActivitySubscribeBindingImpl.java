/*
 * Styles the subscribe screen from a BoltTheme. It sets the root background colour, and the text
 * colours and typefaces of the title, subtitle, notes and two buttons. The button backgrounds come
 * straight from the theme as drawables. The constructor maps seven slots, clears the bound views'
 * tags and requests a full pass. setTheme raises bit 0x1. executeBindings clears the bits under
 * the object lock, reads thirteen theme values, then applies them all in one block.
 */
package com.altero.pugpigbolt.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

public class ActivitySubscribeBindingImpl extends ActivitySubscribeBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the options container is an id-only view, in slot 6. Slots 0 to 5 are the root and
        // the five themed views.
        sViewsWithIds.put(R.id.subscribe_options, 6);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivitySubscribeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 7 covers slots 0 through 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ActivitySubscribeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the parent constructor's parameter order, not slot order. The local
        // field count 0 means nothing here is observed for field changes.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.Button) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Each view that receives themed values has its tag cleared after mapping.
        this.subscribeCancelbutton.setTag(null);
        this.subscribeNotes.setTag(null);
        this.subscribeSigninbutton.setTag(null);
        this.subscribeSubtitle.setTag(null);
        this.subscribeTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The rebind-everything bit 0x2 lies within the 0x3 mask, so it triggers the same
                // work as a theme change.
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
        // An unknown id returns false. A value that is not a BoltTheme fails the cast.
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
        // Storing the theme first, then setting the bit under the lock, ensures the pass that
        // clears the bit reads this theme.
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
            // Taking and zeroing the flags atomically lets a theme set during the pass schedule
            // another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // With a null theme these defaults are written. Text colours of 0 are fully transparent,
        // and the typefaces and button background drawables are null.
        int theme_subscribe_cancel_button_tint_colour = 0;
        int theme_subscribe_sign_in_button_tint_colour = 0;
        int theme_subscribe_background_colour = 0;
        int theme_subscribe_label_colour = 0;
        int theme_subscribe_title_colour = 0;
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;
        android.graphics.Typeface theme_subscribe_label_font = null;
        android.graphics.Typeface theme_subscribe_cancel_button_font = null;
        android.graphics.drawable.Drawable theme_subscribe_cancel_button_background_colour = null;
        android.graphics.Typeface theme_subscribe_sign_in_button_font = null;
        android.graphics.drawable.Drawable theme_subscribe_sign_in_button_background_colour = null;
        android.graphics.Typeface theme_subscribe_subtitle_font = null;
        int theme_subscribe_subtitle_colour = 0;
        android.graphics.Typeface theme_subscribe_title_font = null;

        // Example: dirty 0x1 & 0x3 = 0x1 and dirty 0x2 & 0x3 = 0x2 are both non-zero, so either
        // flag leads to all thirteen reads.
        if ((dirtyFlags & 0x3L) != 0) {

                if (theme != null) {
                    // read Theme.subscribe_cancel_button_tint_colour
                    theme_subscribe_cancel_button_tint_colour = theme.getSubscribe_cancel_button_tint_colour();
                    // read Theme.subscribe_cancel_button_background_colour
                    theme_subscribe_cancel_button_background_colour = theme.getSubscribe_cancel_button_background_colour();
                    // read Theme.subscribe_sign_in_button_font
                    theme_subscribe_sign_in_button_font = theme.getSubscribe_sign_in_button_font();
                    // read Theme.subscribe_label_font
                    theme_subscribe_label_font = theme.getSubscribe_label_font();
                    // read Theme.subscribe_sign_in_button_background_colour
                    theme_subscribe_sign_in_button_background_colour = theme.getSubscribe_sign_in_button_background_colour();
                    // read Theme.subscribe_title_colour
                    theme_subscribe_title_colour = theme.getSubscribe_title_colour();
                    // read Theme.subscribe_subtitle_colour
                    theme_subscribe_subtitle_colour = theme.getSubscribe_subtitle_colour();
                    // read Theme.subscribe_label_colour
                    theme_subscribe_label_colour = theme.getSubscribe_label_colour();
                    // read Theme.subscribe_title_font
                    theme_subscribe_title_font = theme.getSubscribe_title_font();
                    // read Theme.subscribe_subtitle_font
                    theme_subscribe_subtitle_font = theme.getSubscribe_subtitle_font();
                    // read Theme.subscribe_background_colour
                    theme_subscribe_background_colour = theme.getSubscribe_background_colour();
                    // read Theme.subscribe_sign_in_button_tint_colour
                    theme_subscribe_sign_in_button_tint_colour = theme.getSubscribe_sign_in_button_tint_colour();
                    // read Theme.subscribe_cancel_button_font
                    theme_subscribe_cancel_button_font = theme.getSubscribe_cancel_button_font();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Only the root background is converted from a colour int. The two button backgrounds
            // below are passed as drawables unchanged.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, androidx.databinding.adapters.Converters.convertColorToDrawable(theme_subscribe_background_colour));
            this.subscribeCancelbutton.setTextColor(theme_subscribe_cancel_button_tint_colour);
            // A null drawable from a null theme clears the button's existing background.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.subscribeCancelbutton, theme_subscribe_cancel_button_background_colour);
            this.subscribeCancelbutton.setTypeface(theme_subscribe_cancel_button_font);
            // Notes text uses the theme's label colour and label font.
            this.subscribeNotes.setTextColor(theme_subscribe_label_colour);
            this.subscribeNotes.setTypeface(theme_subscribe_label_font);
            this.subscribeSigninbutton.setTextColor(theme_subscribe_sign_in_button_tint_colour);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.subscribeSigninbutton, theme_subscribe_sign_in_button_background_colour);
            this.subscribeSigninbutton.setTypeface(theme_subscribe_sign_in_button_font);
            this.subscribeSubtitle.setTextColor(theme_subscribe_subtitle_colour);
            this.subscribeSubtitle.setTypeface(theme_subscribe_subtitle_font);
            this.subscribeTitle.setTextColor(theme_subscribe_title_colour);
            this.subscribeTitle.setTypeface(theme_subscribe_title_font);
        }
    }
    /**
     * The initial all-ones value is replaced by 0x2 in the constructor before any pass.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
}
