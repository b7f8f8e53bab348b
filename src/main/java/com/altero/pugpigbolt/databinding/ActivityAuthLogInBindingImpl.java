/*
 * Themes the sign-in screen from a BoltTheme. The constructor maps twelve views into slots, passes
 * eleven of them to the parent and keeps the ScrollView root, then invalidates so the first rebind
 * happens. setTheme and invalidateAll set bits in mDirtyFlags under the lock and request a rebind.
 * executeBindings snapshots and clears the bits, reads every sign-in colour, drawable and font and
 * the logo from the theme once, and pushes them onto the buttons, labels, logo and root
 * background. The container, field group and progress bar receive nothing from the theme.
 */
package com.altero.pugpigbolt.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

public class ActivityAuthLogInBindingImpl extends ActivityAuthLogInBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 9 to 11 hold views located by id only: the container, the fields group and the
     * progress bar, none of which gets a theme value in executeBindings.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.auth_container, 9);
        sViewsWithIds.put(R.id.auth_fields, 10);
        sViewsWithIds.put(R.id.auth_progress, 11);
    }
    // views
    private final android.widget.ScrollView mboundView0;

    public ActivityAuthLogInBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Twelve slots: 0 to 8 are the views that receive bound values, found by layout tag, and 9
        // to 11 are the id-mapped ones above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ActivityAuthLogInBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot-to-field map: for example, slot 8 is the cancel button, 1 the logo, 2 the title and
        // 4 the sign-in button. The order follows the parent constructor's parameters.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[8]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.Button) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.Button) bindings[7]
            , (android.widget.ProgressBar) bindings[11]
            , (android.widget.Button) bindings[4]
            , (android.widget.TextView) bindings[2]
            );
        // Only the tagged views have their marker tags cleared; the three id-mapped views are left
        // untouched.
        this.authCancel.setTag(null);
        this.authForgottenpassword.setTag(null);
        this.authHelpheading.setTag(null);
        this.authLogo.setTag(null);
        this.authMessage.setTag(null);
        this.authNeedhelp.setTag(null);
        this.authSignin.setTag(null);
        this.authTitle.setTag(null);
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Queues the first binding pass so the screen shows theme values, or defaults if no theme
        // is set yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x2, the invalidate-all bit, which executeBindings matches through the
                // 0x3 mask just as it matches the theme bit.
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
        // Only the theme id is accepted; other ids return false, which tells the caller the
        // variable does not belong to this layout.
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
            // ORing in 0x1 keeps a pending invalidate-all bit; for example, 0x2 | 0x1 = 0x3, and
            // one pass covers both.
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners of the bindable theme property before the rebind is scheduled.
        notifyPropertyChanged(BR.theme);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because no observable fields are tracked; the local field count passed up
        // is 0.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing inside the lock lets a setTheme that arrives during this pass set a new bit
            // and schedule another pass.
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // theme != null
        boolean themeJavaLangObjectNull = false;
        // theme
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;
        // theme.getSign_in_cancel_button_background_colour()
        android.graphics.drawable.Drawable themeGetSignInCancelButtonBackgroundColour = null;
        // theme.getSign_in_forgotten_password_button_text_colour()
        int themeGetSignInForgottenPasswordButtonTextColour = 0;
        // theme.getSign_in_need_help_heading_text_colour()
        int themeGetSignInNeedHelpHeadingTextColour = 0;
        // theme.getSign_in_logo()
        android.graphics.drawable.Drawable themeGetSignInLogo = null;
        // theme.getSign_in_server_message_label_text_colour()
        int themeGetSignInServerMessageLabelTextColour = 0;
        // theme.getSign_in_need_help_button_text_colour()
        int themeGetSignInNeedHelpButtonTextColour = 0;
        // theme.getSign_in_sign_in_button_text_colour()
        int themeGetSignInSignInButtonTextColour = 0;
        // theme.getSign_in_prompt_label_text_colour()
        int themeGetSignInPromptLabelTextColour = 0;
        // theme.getSign_in_background_colour()
        int themeGetSignInBackgroundColour = 0;
        // theme.getSign_in_cancel_button_text_colour()
        int themeGetSignInCancelButtonTextColour = 0;
        // theme.getSign_in_sign_in_button_background_colour()
        android.graphics.drawable.Drawable themeGetSignInSignInButtonBackgroundColour = null;
        // theme.sign_in_cancel_button_font()
        android.graphics.Typeface themeSignInCancelButtonFont = null;

        // Both blocks test the same mask, so the reads and the view updates always happen together
        // or not at all.
        if ((dirtyFlags & 0x3L) != 0) {
            // read theme != null
            themeJavaLangObjectNull = (theme) != (null);
            // A null theme leaves the drawables and the cancel font null and the colours 0, so the
            // button backgrounds and the logo are cleared and the text becomes transparent.
            if (themeJavaLangObjectNull) {
                // read theme.getSign_in_cancel_button_background_colour()
                themeGetSignInCancelButtonBackgroundColour = theme.getSign_in_cancel_button_background_colour();
                // read theme.getSign_in_forgotten_password_button_text_colour()
                themeGetSignInForgottenPasswordButtonTextColour = theme.getSign_in_forgotten_password_button_text_colour();
                // read theme.getSign_in_need_help_heading_text_colour()
                themeGetSignInNeedHelpHeadingTextColour = theme.getSign_in_need_help_heading_text_colour();
                // read theme.getSign_in_logo()
                themeGetSignInLogo = theme.getSign_in_logo();
                // read theme.getSign_in_server_message_label_text_colour()
                themeGetSignInServerMessageLabelTextColour = theme.getSign_in_server_message_label_text_colour();
                // read theme.getSign_in_need_help_button_text_colour()
                themeGetSignInNeedHelpButtonTextColour = theme.getSign_in_need_help_button_text_colour();
                // read theme.getSign_in_sign_in_button_text_colour()
                themeGetSignInSignInButtonTextColour = theme.getSign_in_sign_in_button_text_colour();
                // read theme.getSign_in_prompt_label_text_colour()
                themeGetSignInPromptLabelTextColour = theme.getSign_in_prompt_label_text_colour();
                // read theme.getSign_in_background_colour()
                themeGetSignInBackgroundColour = theme.getSign_in_background_colour();
                // read theme.getSign_in_cancel_button_text_colour()
                themeGetSignInCancelButtonTextColour = theme.getSign_in_cancel_button_text_colour();
                // read theme.getSign_in_sign_in_button_background_colour()
                themeGetSignInSignInButtonBackgroundColour = theme.getSign_in_sign_in_button_background_colour();
                // read theme.sign_in_cancel_button_font()
                themeSignInCancelButtonFont = theme.sign_in_cancel_button_font();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.authCancel.setTypeface(themeSignInCancelButtonFont);
            this.authCancel.setTextColor(themeGetSignInCancelButtonTextColour);
            // The cancel and sign-in buttons take theme drawables directly, while the root
            // background below is built from a colour int.
            ViewBindingAdapter.setBackground(this.authCancel, themeGetSignInCancelButtonBackgroundColour);
            this.authForgottenpassword.setTextColor(themeGetSignInForgottenPasswordButtonTextColour);
            this.authHelpheading.setTextColor(themeGetSignInNeedHelpHeadingTextColour);
            // A null drawable here removes any image the logo had.
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.authLogo, themeGetSignInLogo);
            this.authMessage.setTextColor(themeGetSignInServerMessageLabelTextColour);
            this.authNeedhelp.setTextColor(themeGetSignInNeedHelpButtonTextColour);
            ViewBindingAdapter.setBackground(this.authSignin, themeGetSignInSignInButtonBackgroundColour);
            this.authSignin.setTextColor(themeGetSignInSignInButtonTextColour);
            this.authTitle.setTextColor(themeGetSignInPromptLabelTextColour);
            // Converts the colour int to a ColorDrawable; a value of 0 gives a fully transparent
            // background.
            ViewBindingAdapter.setBackground(this.mboundView0, Converters.convertColorToDrawable(themeGetSignInBackgroundColour));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
}
