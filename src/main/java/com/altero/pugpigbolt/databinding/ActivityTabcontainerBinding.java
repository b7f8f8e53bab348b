/*
 * Declares typed handles to the tab-container layout's content frame, bottom navigation bar, outer
 * frame and toolbar, plus a bindable theme and static factories. The component-less factories pass
 * DataBindingUtil's default component to their twins. Those twins inflate or bind
 * R.layout.activity_tabcontainer. Subclasses implement setTheme and perform the view updates.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

public abstract class ActivityTabcontainerBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout contentview;

  @NonNull
  public final BottomNavigationView navigationbar;

  @NonNull
  public final LinearLayout outerFrame;

  @NonNull
  public final Toolbar toolbar;

  @Bindable
  protected BoltTheme mTheme;

  /**
   * The views arrive already looked up from the inflated layout. _localFieldCount counts the
   * observable fields the subclass tracks.
   */
  protected ActivityTabcontainerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout contentview, BottomNavigationView navigationbar, LinearLayout outerFrame,
      Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contentview = contentview;
    this.navigationbar = navigationbar;
    this.outerFrame = outerFrame;
    this.toolbar = toolbar;
  }

  /**
   * Implementations store the theme in mTheme and schedule a rebind.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static ActivityTabcontainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters and the view is not added to
    // it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityTabcontainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityTabcontainerBinding>inflateInternal(inflater, R.layout.activity_tabcontainer, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityTabcontainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityTabcontainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflating with a null root and false leaves the new view detached.
    return ViewDataBinding.<ActivityTabcontainerBinding>inflateInternal(inflater, R.layout.activity_tabcontainer, null, false, component);
  }

  public static ActivityTabcontainerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityTabcontainerBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityTabcontainerBinding)bind(component, view, R.layout.activity_tabcontainer);
  }
}
