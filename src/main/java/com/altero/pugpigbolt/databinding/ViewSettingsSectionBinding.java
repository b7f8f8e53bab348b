/*
 * Declares the binding for a settings section header, exposing the heading text and the separator
 * line as final fields and storing a theme. Every inflate and bind helper passes
 * R.layout.view_settings_section to ViewDataBinding, which returns the concrete subclass that
 * fills these fields. The theme goes in through the abstract setTheme and comes back out through
 * getTheme.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

/**
 * Base binding for the view_settings_section layout: a section heading and its separator line.
 */
public abstract class ViewSettingsSectionBinding extends ViewDataBinding {
  /**
   * Typed as a plain View, so only general View properties can be reached through this field.
   */
  @NonNull
  public final View settingsSectioncellLine;

  @NonNull
  public final TextView settingsSectioncellTitle;

  /**
   * Change this only through setTheme so that a rebind is scheduled.
   */
  @Bindable
  protected BoltTheme mTheme;

  /**
   * Line comes before title in this signature, so the subclass must pass them in that order.
   */
  protected ViewSettingsSectionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View settingsSectioncellLine, TextView settingsSectioncellTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.settingsSectioncellLine = settingsSectioncellLine;
    this.settingsSectioncellTitle = settingsSectioncellTitle;
  }

  /**
   * The theme is applied to the views on the next binding pass, not immediately.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    // Returns the last stored theme, or null.
    return mTheme;
  }

  @NonNull
  public static ViewSettingsSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewSettingsSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root receives the header only when attachToRoot is true; otherwise it only supplies layout
    // params.
    return ViewDataBinding.<ViewSettingsSectionBinding>inflateInternal(inflater, R.layout.view_settings_section, root, attachToRoot, component);
  }

  @NonNull
  public static ViewSettingsSectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless inflation via the overload below.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewSettingsSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the layout_ attributes on the layout's root element are not applied.
    return ViewDataBinding.<ViewSettingsSectionBinding>inflateInternal(inflater, R.layout.view_settings_section, null, false, component);
  }

  /**
   * The view must be the root of a view_settings_section layout.
   */
  @NonNull
  public static ViewSettingsSectionBinding bind(@NonNull View view) {
    // Looks up the binding with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewSettingsSectionBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast expects ViewDataBinding.bind to return a binding made for view_settings_section.
    return (ViewSettingsSectionBinding)bind(component, view, R.layout.view_settings_section);
  }
}
