/*
 * Typed view holder for the fragment_paywall layout. It exposes the background frame, the image,
 * the introduction and message text, and the cancel, sign-in and subscribe buttons as final
 * fields. It also holds the theme that a concrete subclass uses to style them. Callers get
 * instances from the static inflate and bind methods, which pass R.layout.fragment_paywall to the
 * data binding runtime and return its result narrowed to this type. The constructor only assigns
 * the views it is given; the runtime supplies them already located in the inflated layout.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

public abstract class FragmentPaywallBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout paywallBackground;

  @NonNull
  public final Button paywallCancelButton;

  @NonNull
  public final ImageView paywallImage;

  @NonNull
  public final TextView paywallIntroduction;

  @NonNull
  public final TextView paywallMessage;

  @NonNull
  public final Button paywallSignInButton;

  @NonNull
  public final Button paywallSubscribeButton;

  /**
   * Last theme passed to setTheme, read by the subclass when it applies values; null until one is
   * set.
   */
  @Bindable
  protected BoltTheme mTheme;

  protected FragmentPaywallBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout paywallBackground, Button paywallCancelButton, ImageView paywallImage,
      TextView paywallIntroduction, TextView paywallMessage, Button paywallSignInButton,
      Button paywallSubscribeButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.paywallBackground = paywallBackground;
    this.paywallCancelButton = paywallCancelButton;
    this.paywallImage = paywallImage;
    this.paywallIntroduction = paywallIntroduction;
    this.paywallMessage = paywallMessage;
    this.paywallSignInButton = paywallSignInButton;
    this.paywallSubscribeButton = paywallSubscribeButton;
  }

  /**
   * Implementations store the theme and schedule the views to be restyled; null is accepted.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static FragmentPaywallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default binding component, the usual entry point for callers.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPaywallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters and the caller must add the
    // returned root view.
    return ViewDataBinding.<FragmentPaywallBinding>inflateInternal(inflater, R.layout.fragment_paywall, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentPaywallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPaywallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes no parent and attachToRoot false, so the caller attaches the returned root view
    // itself.
    return ViewDataBinding.<FragmentPaywallBinding>inflateInternal(inflater, R.layout.fragment_paywall, null, false, component);
  }

  public static FragmentPaywallBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentPaywallBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an already inflated view of this layout; the cast narrows the runtime's general result
    // to this type.
    return (FragmentPaywallBinding)bind(component, view, R.layout.fragment_paywall);
  }
}
