/*
 * Concrete binding for the paywall layout. The constructor looks up eight tagged views with
 * mapBindings, hands seven of them to FragmentPaywallBinding and keeps the inner panel itself,
 * then clears their tags and schedules a first binding pass. Changes are tracked in mDirtyFlags:
 * setTheme sets 0x1 and invalidateAll sets 0x2, and requestRebind makes the base class call
 * executeBindings later, which takes and clears the flags under the object's monitor. When either
 * bit is set, every themed property is read from mTheme and written to the views in one go, so a
 * pass never updates only some of them.
 */
package com.altero.pugpigbolt.databinding;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.domain.BoltTheme;

/**
 * Applies a BoltTheme's paywall_* colours, fonts, logo and button backgrounds to the paywall panel.
 * The root's background is left alone: outside PaywallActivity the fragment sets the mask colour
 * on it, which a deferred binding pass would otherwise overwrite.
 */
public class FragmentPaywallBindingImpl extends FragmentPaywallBinding  {

    /**
     * Both null: the layout has no included layouts and no views that are collected only by id, so
     * mapBindings finds every view by its binding tag.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final LinearLayout mboundView1;

    /**
     * mapBindings fills an array of 8 slots, each indexed by the number in a view's binding tag.
     */
    public FragmentPaywallBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentPaywallBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[0]
            , (Button) bindings[7]
            , (ImageView) bindings[2]
            , (TextView) bindings[3]
            , (TextView) bindings[4]
            , (Button) bindings[6]
            , (Button) bindings[5]
            );
        // Slots: 0 root, 1 panel, 2 logo, 3 introduction, 4 message, 5 subscribe, 6 sign-in,
        // 7 cancel. The super arguments follow field order, not slot order.
        this.mboundView1 = (LinearLayout) bindings[1];
        // Clearing the binding tags frees the views' tags for other use; setRootTag then marks the
        // root so DataBindingUtil can find this binding from it.
        this.mboundView1.setTag(null);
        this.paywallBackground.setTag(null);
        this.paywallCancelButton.setTag(null);
        this.paywallImage.setTag(null);
        this.paywallIntroduction.setTag(null);
        this.paywallMessage.setTag(null);
        this.paywallSignInButton.setTag(null);
        this.paywallSubscribeButton.setTag(null);
        setRootTag(root);
        // Sets the 0x2 bit, so the first executeBindings styles the views even if setTheme is
        // never called, falling back to the defaults used when there is no theme.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned rather than or-ed: 0x2 alone already forces a full pass, because
                // executeBindings tests both bits with one mask.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero flag means executeBindings still has work; with no included layouts
            // there are no child bindings to ask.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.theme is accepted, and any other id returns false so the caller learns the
        // variable doesn't belong to this layout; a value for BR.theme that is not a BoltTheme
        // fails the cast.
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
        // mTheme is written outside the lock, while the flag set under it tells the next pass to
        // read the theme again.
        this.mTheme = Theme;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Reports the change to observers of the @Bindable theme property before the rebind is
        // scheduled.
        notifyPropertyChanged(BR.theme);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so no observable fields are watched and there is nothing to
        // react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are taken and cleared together under the lock, so a setTheme arriving during
        // this pass sets a new bit and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local, so every property in this pass comes from the same theme object.
        BoltTheme theme = mTheme;
        int themePaywallBackgroundColour = 0;
        Drawable themePaywallLogo = null;
        int themePaywallTextColour = 0;
        Typeface themePaywallTextFont = null;
        Drawable themePaywallSubscribeButtonBackgroundColour = null;
        int themePaywallSubscribeButtonTintColour = 0;
        Typeface themePaywallSubscribeButtonFont = null;
        Drawable themePaywallSignInButtonBackgroundColour = null;
        int themePaywallSignInButtonTintColour = 0;
        Typeface themePaywallSignInButtonFont = null;
        int themePaywallCancelButtonTintColour = 0;
        Typeface themePaywallCancelButtonFont = null;

        // For example, after invalidateAll the flags are 0x2, and 0x2 & 0x3 is nonzero, so every
        // view is styled; with flags of 0 nothing is written.
        if ((dirtyFlags & 0x3L) != 0) {

                // Without a theme the colours stay 0, the fonts null and the drawables null.
                if (theme != null) {
                    themePaywallBackgroundColour = theme.getPaywall_background_colour();
                    themePaywallLogo = theme.getPaywall_logo();
                    themePaywallTextColour = theme.getPaywall_text_colour();
                    themePaywallTextFont = theme.getPaywall_text_font();
                    themePaywallSubscribeButtonBackgroundColour = theme.getPaywall_subscribe_button_background_colour();
                    themePaywallSubscribeButtonTintColour = theme.getPaywall_subscribe_button_tint_colour();
                    themePaywallSubscribeButtonFont = theme.getPaywall_subscribe_button_font();
                    themePaywallSignInButtonBackgroundColour = theme.getPaywall_sign_in_button_background_colour();
                    themePaywallSignInButtonTintColour = theme.getPaywall_sign_in_button_tint_colour();
                    themePaywallSignInButtonFont = theme.getPaywall_sign_in_button_font();
                    themePaywallCancelButtonTintColour = theme.getPaywall_cancel_button_tint_colour();
                    themePaywallCancelButtonFont = theme.getPaywall_cancel_button_font();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // A colour of 0 from a missing theme becomes a transparent ColorDrawable background on
            // the panel.
            ViewBindingAdapter.setBackground(this.mboundView1, Converters.convertColorToDrawable(themePaywallBackgroundColour));
            this.paywallCancelButton.setTextColor(themePaywallCancelButtonTintColour);
            // A null font leaves the text in the default typeface.
            this.paywallCancelButton.setTypeface(themePaywallCancelButtonFont);
            // A null logo clears the image.
            ImageViewBindingAdapter.setImageDrawable(this.paywallImage, themePaywallLogo);
            this.paywallIntroduction.setTextColor(themePaywallTextColour);
            this.paywallIntroduction.setTypeface(themePaywallTextFont);
            this.paywallMessage.setTextColor(themePaywallTextColour);
            this.paywallMessage.setTypeface(themePaywallTextFont);
            // The button backgrounds come from the theme as drawables and are set as they are.
            ViewBindingAdapter.setBackground(this.paywallSignInButton, themePaywallSignInButtonBackgroundColour);
            this.paywallSignInButton.setTextColor(themePaywallSignInButtonTintColour);
            this.paywallSignInButton.setTypeface(themePaywallSignInButtonFont);
            ViewBindingAdapter.setBackground(this.paywallSubscribeButton, themePaywallSubscribeButtonBackgroundColour);
            this.paywallSubscribeButton.setTextColor(themePaywallSubscribeButtonTintColour);
            this.paywallSubscribeButton.setTypeface(themePaywallSubscribeButtonFont);
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
}
