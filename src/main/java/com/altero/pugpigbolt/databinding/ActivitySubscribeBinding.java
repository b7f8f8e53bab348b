/*
 * Holds the subscribe screen's views as final fields together with its BoltTheme variable, and
 * offers static factories that create the concrete binding. The inflate overloads inflate
 * R.layout.activity_subscribe through ViewDataBinding.inflateInternal, while the bind overloads
 * wrap a view that is already inflated. In both cases the data binding mapper picks the concrete
 * class, and the overloads without a component pass DataBindingUtil's default one. setTheme is
 * left to that concrete class, which stores mTheme; getTheme returns that value.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

/**
 * Base binding for the activity_subscribe layout: its titles, buttons, notes and the options
 * container, plus the theme variable they are styled from.
 */
public abstract class ActivitySubscribeBinding extends ViewDataBinding {
  @NonNull
  public final Button subscribeCancelbutton;

  @NonNull
  public final TextView subscribeNotes;

  @NonNull
  public final LinearLayout subscribeOptions;

  @NonNull
  public final Button subscribeSigninbutton;

  @NonNull
  public final TextView subscribeSubtitle;

  @NonNull
  public final TextView subscribeTitle;

  /**
   * Change this only through setTheme so that a rebind is scheduled.
   */
  @Bindable
  protected BoltTheme mTheme;

  /**
   * The concrete class passes in the views it found in the inflated layout; each field is set once
   * here and never changes.
   */
  protected ActivitySubscribeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button subscribeCancelbutton, TextView subscribeNotes, LinearLayout subscribeOptions,
      Button subscribeSigninbutton, TextView subscribeSubtitle, TextView subscribeTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.subscribeCancelbutton = subscribeCancelbutton;
    this.subscribeNotes = subscribeNotes;
    this.subscribeOptions = subscribeOptions;
    this.subscribeSigninbutton = subscribeSigninbutton;
    this.subscribeSubtitle = subscribeSubtitle;
    this.subscribeTitle = subscribeTitle;
  }

  /**
   * The theme is applied to the views on the next binding pass, not immediately.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static ActivitySubscribeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component is null unless the app has set one through DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySubscribeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // As with LayoutInflater, attachToRoot true adds the new view to root; with false, root only
    // supplies the layout parameters.
    return ViewDataBinding.<ActivitySubscribeBinding>inflateInternal(inflater, R.layout.activity_subscribe, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySubscribeBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the overload that passes no parent and does not attach the view.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySubscribeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the new root gets no layout parameters from a container and stays
    // unattached.
    return ViewDataBinding.<ActivitySubscribeBinding>inflateInternal(inflater, R.layout.activity_subscribe, null, false, component);
  }

  /**
   * The view must be the root of a activity_subscribe layout.
   */
  @NonNull
  public static ActivitySubscribeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySubscribeBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the mapper which binding class to build for the view, and the result is
    // cast to this type.
    return (ActivitySubscribeBinding)bind(component, view, R.layout.activity_subscribe);
  }
}
