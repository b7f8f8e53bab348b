/*
 * Declares typed handles to the settings-content layout's toolbar, video background, web view and
 * its parent, plus a bindable theme and static factories for that layout. Each factory without a
 * component delegates to its twin, passing DataBindingUtil's default component. That twin inflates
 * or binds R.layout.activity_settings_content. Subclasses supply setTheme and the view updates.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

public abstract class ActivitySettingsContentBinding extends ViewDataBinding {
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final FrameLayout videoBackground;

  @NonNull
  public final WebView webview;

  @NonNull
  public final LinearLayout webviewParent;

  @Bindable
  protected BoltTheme mTheme;

  /**
   * The views arrive already resolved from the layout. _localFieldCount is the number of
   * observable fields a subclass tracks.
   */
  protected ActivitySettingsContentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Toolbar toolbar, FrameLayout videoBackground, WebView webview,
      LinearLayout webviewParent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
    this.videoBackground = videoBackground;
    this.webview = webview;
    this.webviewParent = webviewParent;
  }

  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static ActivitySettingsContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false and a non-null root, the parent only supplies layout parameters and
    // the view is not added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettingsContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivitySettingsContentBinding>inflateInternal(inflater, R.layout.activity_settings_content, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySettingsContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettingsContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with attachToRoot false leaves the inflated view detached with no parent layout
    // parameters applied.
    return ViewDataBinding.<ActivitySettingsContentBinding>inflateInternal(inflater, R.layout.activity_settings_content, null, false, component);
  }

  public static ActivitySettingsContentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySettingsContentBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the library which binding this view belongs to.
    return (ActivitySettingsContentBinding)bind(component, view, R.layout.activity_settings_content);
  }
}
