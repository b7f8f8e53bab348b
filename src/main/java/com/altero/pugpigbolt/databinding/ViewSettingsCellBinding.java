/*
 * Declares the binding for a settings row with two text views, exposing the title and detail as
 * final fields and storing a theme. The inflate and bind helpers all pass
 * R.layout.view_settings_cell to ViewDataBinding, which creates the concrete subclass. setTheme is
 * left to that subclass, and getTheme returns what it stored.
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
 * Base binding for the view_settings_cell layout: a settings row with a title and a detail line.
 */
public abstract class ViewSettingsCellBinding extends ViewDataBinding {
  /**
   * Final reference set by the constructor; it belongs to this row's inflated tree.
   */
  @NonNull
  public final TextView settingsCellDetail;

  @NonNull
  public final TextView settingsCellTitle;

  /**
   * Change this only through setTheme so that a rebind is scheduled.
   */
  @Bindable
  protected BoltTheme mTheme;

  /**
   * Detail comes before title in this signature, so the subclass must pass them in that order.
   */
  protected ViewSettingsCellBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView settingsCellDetail, TextView settingsCellTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.settingsCellDetail = settingsCellDetail;
    this.settingsCellTitle = settingsCellTitle;
  }

  /**
   * The theme is applied to the views on the next binding pass, not immediately.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    // Null until setTheme stores a theme.
    return mTheme;
  }

  @NonNull
  public static ViewSettingsCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewSettingsCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, the row is returned detached and root only supplies layout params.
    return ViewDataBinding.<ViewSettingsCellBinding>inflateInternal(inflater, R.layout.view_settings_cell, root, attachToRoot, component);
  }

  @NonNull
  public static ViewSettingsCellBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent through the overload below.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewSettingsCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Without a parent, the root element's layout_ attributes are not applied.
    return ViewDataBinding.<ViewSettingsCellBinding>inflateInternal(inflater, R.layout.view_settings_cell, null, false, component);
  }

  /**
   * The view must be the root of a view_settings_cell layout.
   */
  @NonNull
  public static ViewSettingsCellBinding bind(@NonNull View view) {
    // Looks up the binding with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewSettingsCellBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast expects a binding created for view_settings_cell.
    return (ViewSettingsCellBinding)bind(component, view, R.layout.view_settings_cell);
  }
}
