/*
 * Typed handle on the activity_auth_log_in layout, exposing its eleven sign-in views (four
 * buttons, three texts, a logo, a progress bar and two containers) as final fields. It also holds
 * the BoltTheme that the subclass applies. The static inflate and bind methods go through the data
 * binding library with this layout id. The overloads without a component forward to the
 * component-taking ones using the default component.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

/**
 * The view fields are set once in the constructor from the mapped layout and never reassigned.
 */
public abstract class ActivityAuthLogInBinding extends ViewDataBinding {
  public final Button authCancel;

  public final LinearLayout authContainer;

  public final LinearLayout authFields;

  public final Button authForgottenpassword;

  public final TextView authHelpheading;

  public final ImageView authLogo;

  public final TextView authMessage;

  public final Button authNeedhelp;

  public final ProgressBar authProgress;

  public final Button authSignin;

  public final TextView authTitle;

  /**
   * Null until setTheme runs; the subclass reads it each time bindings execute.
   */
  @Bindable
  protected BoltTheme mTheme;

  /**
   * The argument order must match the slot order the subclass passes from its bindings array;
   * swapping two views of the same type would compile yet wire the wrong widget.
   */
  protected ActivityAuthLogInBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button authCancel, LinearLayout authContainer, LinearLayout authFields,
      Button authForgottenpassword, TextView authHelpheading, ImageView authLogo,
      TextView authMessage, Button authNeedhelp, ProgressBar authProgress, Button authSignin,
      TextView authTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.authCancel = authCancel;
    this.authContainer = authContainer;
    this.authFields = authFields;
    this.authForgottenpassword = authForgottenpassword;
    this.authHelpheading = authHelpheading;
    this.authLogo = authLogo;
    this.authMessage = authMessage;
    this.authNeedhelp = authNeedhelp;
    this.authProgress = authProgress;
    this.authSignin = authSignin;
    this.authTitle = authTitle;
  }

  public abstract void setTheme(BoltTheme theme);

  public BoltTheme getTheme() {
    return mTheme;
  }

  public static ActivityAuthLogInBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityAuthLogInBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.<ActivityAuthLogInBinding>inflateInternal(inflater, R.layout.activity_auth_log_in, root, attachToRoot, component);
  }

  public static ActivityAuthLogInBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityAuthLogInBinding inflate(LayoutInflater inflater,
      Object component) {
    // Inflates without a parent, so the returned root is not attached anywhere and no parent
    // layout params are applied.
    return ViewDataBinding.<ActivityAuthLogInBinding>inflateInternal(inflater, R.layout.activity_auth_log_in, null, false, component);
  }

  public static ActivityAuthLogInBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityAuthLogInBinding bind(View view, Object component) {
    // The cast assumes the view is the root of an activity_auth_log_in layout.
    return (ActivityAuthLogInBinding)bind(component, view, R.layout.activity_auth_log_in);
  }
}
