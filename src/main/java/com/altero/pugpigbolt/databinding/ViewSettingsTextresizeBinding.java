/*
 * Abstract binding for the text-resize row. It holds the title, the two size icons and the slider
 * as public final fields, set once by the constructor, and keeps the bound theme in mTheme. The
 * static inflate methods inflate R.layout.view_settings_textresize, and the bind methods wrap a
 * view that is already inflated. The overloads without a component pass the default
 * DataBindingComponent to the deprecated overloads, which call inflateInternal or bind. The
 * concrete subclass supplies setTheme and the binding pass.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

/**
 * Base binding for the view_settings_textresize layout: the text size slider row.
 */
public abstract class ViewSettingsTextresizeBinding extends ViewDataBinding {
  @NonNull
  public final ImageView settingsTextresizeIconLarger;

  @NonNull
  public final ImageView settingsTextresizeIconSmaller;

  @NonNull
  public final SeekBar settingsTextresizeSelector;

  @NonNull
  public final TextView settingsTextresizeTitle;

  /**
   * Change this only through setTheme so that a rebind is scheduled.
   */
  @Bindable
  protected BoltTheme mTheme;

  /**
   * The subclass passes the views in as it found them in the layout. _localFieldCount is the
   * number of observed fields, and the subclass passes 0.
   */
  protected ViewSettingsTextresizeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView settingsTextresizeIconLarger, ImageView settingsTextresizeIconSmaller,
      SeekBar settingsTextresizeSelector, TextView settingsTextresizeTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.settingsTextresizeIconLarger = settingsTextresizeIconLarger;
    this.settingsTextresizeIconSmaller = settingsTextresizeIconSmaller;
    this.settingsTextresizeSelector = settingsTextresizeSelector;
    this.settingsTextresizeTitle = settingsTextresizeTitle;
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
  public static ViewSettingsTextresizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component. When attachToRoot is true, the inflated layout is
    // added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewSettingsTextresizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ViewSettingsTextresizeBinding>inflateInternal(inflater, R.layout.view_settings_textresize, root, attachToRoot, component);
  }

  @NonNull
  public static ViewSettingsTextresizeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewSettingsTextresizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and leaves the view unattached, so no parent's layout params are
    // applied to the root.
    return ViewDataBinding.<ViewSettingsTextresizeBinding>inflateInternal(inflater, R.layout.view_settings_textresize, null, false, component);
  }

  /**
   * The view must be the root of a view_settings_textresize layout.
   */
  @NonNull
  public static ViewSettingsTextresizeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewSettingsTextresizeBinding bind(@NonNull View view, @Nullable Object component) {
    // Passes the layout id along with the view so that the binding built for it belongs to this
    // layout; the result is then cast to this type.
    return (ViewSettingsTextresizeBinding)bind(component, view, R.layout.view_settings_textresize);
  }
}
