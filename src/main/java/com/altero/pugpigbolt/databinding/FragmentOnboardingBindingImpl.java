/*
 * Concrete binding for fragment_onboarding that styles the title, the body and three buttons of an
 * onboarding screen from a BoltTheme. setTheme stores the theme, sets dirty bit 0x1 and requests a
 * rebind, and invalidateAll sets bit 0x2. executeBindings, invoked later by the runtime, takes and
 * clears the bits under the object's lock, reads thirteen values from the theme and writes them
 * into five views. Each button gets a background drawable built from a colour, a typeface and a
 * text colour. The title and body each get a text colour and a typeface, while the root, image,
 * containers and video frame receive nothing.
 */
package com.altero.pugpigbolt.databinding;

import android.graphics.Typeface;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

public class FragmentOnboardingBindingImpl extends FragmentOnboardingBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Views found by ID fill slots 6 to 9. Slots 0 to 5 hold the root and the five styled
        // views, which the runtime locates by their binding tags. The size 10 passed to
        // mapBindings covers indexes 0 through 9.
        sViewsWithIds.put(R.id.onboarding_image, 6);
        sViewsWithIds.put(R.id.text_layout, 7);
        sViewsWithIds.put(R.id.videoFrame, 8);
        sViewsWithIds.put(R.id.button_container, 9);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public FragmentOnboardingBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragmentOnboardingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots follow the parent's argument order, not index order: slot 9 is the button
        // container, 3 the action button, 2 the body, 6 the image, 4 next, 5 skip, 1 the title, 7
        // the text layout and 8 the video frame. Swapping two entries would either fail a cast or
        // hand the wrong widget to a field.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[9]
            , (Button) bindings[3]
            , (TextView) bindings[2]
            , (ImageView) bindings[6]
            , (Button) bindings[4]
            , (Button) bindings[5]
            , (TextView) bindings[1]
            , (LinearLayout) bindings[7]
            , (RelativeLayout) bindings[8]
            );
        // The root is kept only so its tag can be cleared; no theme value is applied to it.
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Clearing the binding tags on the styled views frees their tags for other uses.
        this.onboardingActionbutton.setTag(null);
        this.onboardingBody.setTag(null);
        this.onboardingNextbutton.setTag(null);
        this.onboardingSkipbutton.setTag(null);
        this.onboardingTitle.setTag(null);
        // Registers this binding on the root view so it can be found from that view again.
        setRootTag(root);
        // Queues an initial pass, so the views get values even if no theme is ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the full-refresh bit. It replaces any pending bits because a full pass
                // applies everything the theme bit would.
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
        // Only BR.theme is accepted. Other IDs return false and change nothing, and a value that
        // is not a BoltTheme fails the cast with ClassCastException.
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
        // The theme is written before the locked bit update. The later pass reads mTheme after its
        // own synchronized block, so it observes this value.
        this.mTheme = Theme;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells property observers that the theme changed, then requests the rebind that actually
        // restyles the views.
        notifyPropertyChanged(BR.theme);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the local field count is 0), so there is never a
        // field change to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copy and zero the bits in one locked step. A setTheme arriving after this sets bit 0x1
        // again and gets its own pass instead of being cleared unseen.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Theme
        BoltTheme theme = mTheme;
        // Theme.help_screen_action_button_background_colour
        int themeHelpScreenActionButtonBackgroundColour = 0;
        // Theme.help_screen_action_button_font
        Typeface themeHelpScreenActionButtonFontAndroidGraphicsTypefaceNull = null;
        // Theme.help_screen_action_button_tint_colour
        int themeHelpScreenActionButtonTintColour = 0;
        // Theme.help_screen_body_font_colour
        int themeHelpScreenBodyFontColour = 0;
        // Theme.help_screen_next_button_background_colour
        int themeHelpScreenNextButtonBackgroundColour = 0;
        // Theme.help_screen_next_button_font
        Typeface themeHelpScreenNextButtonFontAndroidGraphicsTypefaceNull = null;
        // Theme.help_screen_next_button_tint_colour
        int themeHelpScreenNextButtonTintColour = 0;
        // Theme.help_screen_skip_button_background_colour
        int themeHelpScreenSkipButtonBackgroundColour = 0;
        // Theme.help_screen_skip_button_font
        Typeface themeHelpScreenSkipButtonFontAndroidGraphicsTypefaceNull = null;
        // Theme.help_screen_skip_button_tint_colour
        int themeHelpScreenSkipButtonTintColour = 0;
        // Theme.help_screen_title_font_colour
        int themeHelpScreenTitleFontColour = 0;
        // Theme.help_screen_body_font
        Typeface themeHelpScreenBodyFontAndroidGraphicsTypefaceNull = null;
        // Theme.help_screen_title_font
        Typeface themeHelpScreenTitleFontAndroidGraphicsTypefaceNull = null;

        // Mask 0x3 fires on the theme bit, the full-refresh bit, or both. After invalidateAll the
        // flags are 0x2, and 0x2 & 0x3 = 2, so the test passes.
        if ((dirtyFlags & 0x3L) != 0) {

                // A null theme leaves every colour at 0 and every typeface null. Each button then
                // gets a transparent background drawable, and every text gets colour 0 and a null
                // typeface.
                if (theme != null) {
                    // read Theme.help_screen_action_button_background_colour
                    themeHelpScreenActionButtonBackgroundColour = theme.getHelp_screen_action_button_background_colour();
                    // read Theme.help_screen_action_button_font
                    themeHelpScreenActionButtonFontAndroidGraphicsTypefaceNull = theme.getHelp_screen_action_button_font();
                    // read Theme.help_screen_action_button_tint_colour
                    themeHelpScreenActionButtonTintColour = theme.getHelp_screen_action_button_tint_colour();
                    // read Theme.help_screen_body_font_colour
                    themeHelpScreenBodyFontColour = theme.getHelp_screen_body_font_colour();
                    // read Theme.help_screen_next_button_background_colour
                    themeHelpScreenNextButtonBackgroundColour = theme.getHelp_screen_next_button_background_colour();
                    // read Theme.help_screen_next_button_font
                    themeHelpScreenNextButtonFontAndroidGraphicsTypefaceNull = theme.getHelp_screen_next_button_font();
                    // read Theme.help_screen_next_button_tint_colour
                    themeHelpScreenNextButtonTintColour = theme.getHelp_screen_next_button_tint_colour();
                    // read Theme.help_screen_skip_button_background_colour
                    themeHelpScreenSkipButtonBackgroundColour = theme.getHelp_screen_skip_button_background_colour();
                    // read Theme.help_screen_skip_button_font
                    themeHelpScreenSkipButtonFontAndroidGraphicsTypefaceNull = theme.getHelp_screen_skip_button_font();
                    // read Theme.help_screen_skip_button_tint_colour
                    themeHelpScreenSkipButtonTintColour = theme.getHelp_screen_skip_button_tint_colour();
                    // read Theme.help_screen_title_font_colour
                    themeHelpScreenTitleFontColour = theme.getHelp_screen_title_font_colour();
                    // read Theme.help_screen_body_font
                    themeHelpScreenBodyFontAndroidGraphicsTypefaceNull = theme.getHelp_screen_body_font();
                    // read Theme.help_screen_title_font
                    themeHelpScreenTitleFontAndroidGraphicsTypefaceNull = theme.getHelp_screen_title_font();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Each button reads its own background colour, font and tint colour, and the tint
            // colour is applied as its text colour.
            ViewBindingAdapter.setBackground(this.onboardingActionbutton, Converters.convertColorToDrawable(themeHelpScreenActionButtonBackgroundColour));
            this.onboardingActionbutton.setTypeface(themeHelpScreenActionButtonFontAndroidGraphicsTypefaceNull);
            this.onboardingActionbutton.setTextColor(themeHelpScreenActionButtonTintColour);
            this.onboardingBody.setTextColor(themeHelpScreenBodyFontColour);
            this.onboardingBody.setTypeface(themeHelpScreenBodyFontAndroidGraphicsTypefaceNull);
            ViewBindingAdapter.setBackground(this.onboardingNextbutton, Converters.convertColorToDrawable(themeHelpScreenNextButtonBackgroundColour));
            this.onboardingNextbutton.setTypeface(themeHelpScreenNextButtonFontAndroidGraphicsTypefaceNull);
            this.onboardingNextbutton.setTextColor(themeHelpScreenNextButtonTintColour);
            ViewBindingAdapter.setBackground(this.onboardingSkipbutton, Converters.convertColorToDrawable(themeHelpScreenSkipButtonBackgroundColour));
            this.onboardingSkipbutton.setTypeface(themeHelpScreenSkipButtonFontAndroidGraphicsTypefaceNull);
            this.onboardingSkipbutton.setTextColor(themeHelpScreenSkipButtonTintColour);
            // The title and body take only a text colour and a typeface; unlike the buttons, they
            // get no background.
            this.onboardingTitle.setTextColor(themeHelpScreenTitleFontColour);
            this.onboardingTitle.setTypeface(themeHelpScreenTitleFontAndroidGraphicsTypefaceNull);
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
