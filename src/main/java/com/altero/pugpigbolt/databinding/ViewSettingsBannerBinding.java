/*
 * Declares the binding for the settings banner cell, exposing its title, subtitle, image, body and
 * action button as final fields and storing a theme. The static inflate and bind helpers send
 * R.layout.view_settings_banner to ViewDataBinding, which returns the concrete subclass. After
 * inflation, callers work with the views through these fields, and setTheme only stores the theme
 * for a later pass.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

/**
 * Base binding for the view_settings_banner layout: the custom banner cell of the settings list.
 */
public abstract class ViewSettingsBannerBinding extends ViewDataBinding {
  /**
   * Final reference filled by the constructor; it points into the inflated tree of this binding
   * only.
   */
  @NonNull
  public final Button settingsBannercellActionbutton;

  @NonNull
  public final TextView settingsBannercellBody;

  @NonNull
  public final ImageView settingsBannercellImage;

  @NonNull
  public final TextView settingsBannercellSubtitle;

  @NonNull
  public final TextView settingsBannercellTitle;

  /**
   * Change this only through setTheme so that a rebind is scheduled.
   */
  @Bindable
  protected BoltTheme mTheme;

  /**
   * Parameters follow the field names in alphabetical order, not the slots of the bindings array,
   * so the subclass must pass each view in this order.
   */
  protected ViewSettingsBannerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button settingsBannercellActionbutton, TextView settingsBannercellBody,
      ImageView settingsBannercellImage, TextView settingsBannercellSubtitle,
      TextView settingsBannercellTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.settingsBannercellActionbutton = settingsBannercellActionbutton;
    this.settingsBannercellBody = settingsBannercellBody;
    this.settingsBannercellImage = settingsBannercellImage;
    this.settingsBannercellSubtitle = settingsBannercellSubtitle;
    this.settingsBannercellTitle = settingsBannercellTitle;
  }

  /**
   * The theme is applied to the views on the next binding pass, not immediately.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    // Returns the stored theme, null if setTheme was never called or was called with null.
    return mTheme;
  }

  @NonNull
  public static ViewSettingsBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Falls back to DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewSettingsBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot decides whether the banner is added to root or only gets root's layout params.
    return ViewDataBinding.<ViewSettingsBannerBinding>inflateInternal(inflater, R.layout.view_settings_banner, root, attachToRoot, component);
  }

  @NonNull
  public static ViewSettingsBannerBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless inflation via the overload below.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewSettingsBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent means the root element's layout_ attributes are not applied.
    return ViewDataBinding.<ViewSettingsBannerBinding>inflateInternal(inflater, R.layout.view_settings_banner, null, false, component);
  }

  /**
   * The view must be the root of a view_settings_banner layout.
   */
  @NonNull
  public static ViewSettingsBannerBinding bind(@NonNull View view) {
    // Uses the default component from DataBindingUtil.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewSettingsBannerBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast expects the binding returned for view_settings_banner.
    return (ViewSettingsBannerBinding)bind(component, view, R.layout.view_settings_banner);
  }
}
