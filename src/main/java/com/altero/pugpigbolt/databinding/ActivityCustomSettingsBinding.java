/*
 * Ties the activity_custom_settings layout to a typed object that holds four of its views as
 * fields, along with the current BoltTheme. The static inflate and bind factories all end in
 * ViewDataBinding's inflateInternal or bind, with this layout's id. setTheme is abstract; the Impl
 * subclass in this document stores the theme and schedules the views to be restyled. Callers
 * inflate or bind first, then call setTheme so the button and toolbar take the theme's colours.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

public abstract class ActivityCustomSettingsBinding extends ViewDataBinding {
  @NonNull
  public final TextView cacheSize;

  @NonNull
  public final Button clearCache;

  @NonNull
  public final Switch configurationMode;

  @NonNull
  public final Toolbar toolbar;

  @Bindable
  protected BoltTheme mTheme;

  /**
   * The view arguments are the views the subclass pulls out of the inflated layout;
   * _localFieldCount goes straight to the superclass, which uses it to size its tracking of
   * observable fields.
   */
  protected ActivityCustomSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView cacheSize, Button clearCache, Switch configurationMode, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cacheSize = cacheSize;
    this.clearCache = clearCache;
    this.configurationMode = configurationMode;
    this.toolbar = toolbar;
  }

  public abstract void setTheme(@Nullable BoltTheme theme);

  /**
   * Returns whatever the last setTheme stored, or null if it has not been called.
   */
  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  /**
   * Uses the app-wide default binding component. With attachToRoot true the new layout is added to
   * root; otherwise root only supplies layout parameters.
   */
  @NonNull
  public static ActivityCustomSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ActivityCustomSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityCustomSettingsBinding>inflateInternal(inflater, R.layout.activity_custom_settings, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root view gets no layout parameters from a container until it
   * is attached.
   */
  @NonNull
  public static ActivityCustomSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ActivityCustomSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityCustomSettingsBinding>inflateInternal(inflater, R.layout.activity_custom_settings, null, false, component);
  }

  /**
   * Wraps a view that has already been inflated from this layout instead of inflating a new one.
   */
  @NonNull
  public static ActivityCustomSettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ActivityCustomSettingsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast only holds when the view really came from activity_custom_settings, because bind
    // resolves the binding by the layout id given here.
    return (ActivityCustomSettingsBinding)bind(component, view, R.layout.activity_custom_settings);
  }
}
