/*
 * Declares the binding for the timeline group screen, exposing its four views as final fields and
 * holding the theme read by the concrete binding. Every static inflate and bind helper ends in
 * ViewDataBinding with the fragment_timelinegroup layout id, which returns the concrete subclass.
 * Callers then reach the views through the fields and push the theme with setTheme, which the
 * subclass applies on its next pass.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.tabs.TabLayout;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.views.ViewPager;

/**
 * Base binding for the fragment_timelinegroup layout: the tab bar, the timeline pager, the error
 * view and the loading mask, plus the theme variable.
 */
public abstract class FragmentTimelinegroupBinding extends ViewDataBinding {
  /**
   * Assigned once in the constructor from the inflated tree and final afterwards.
   */
  @NonNull
  public final FrameLayout loadingIndicator;

  @NonNull
  public final TabLayout tabbar;

  @NonNull
  public final LinearLayout timelinegroupError;

  @NonNull
  public final ViewPager viewpager;

  /**
   * Change this only through setTheme so that a rebind is scheduled.
   */
  @Bindable
  protected BoltTheme mTheme;

  /**
   * _localFieldCount is the number of observable fields the subclass watches. The views arrive
   * already found and cast by the subclass.
   */
  protected FragmentTimelinegroupBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout loadingIndicator, TabLayout tabbar, LinearLayout timelinegroupError,
      ViewPager viewpager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loadingIndicator = loadingIndicator;
    this.tabbar = tabbar;
    this.timelinegroupError = timelinegroupError;
    this.viewpager = viewpager;
  }

  /**
   * The theme is applied to the views on the next binding pass, not immediately.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    // Returns the last value given to setTheme, or null before any call. The views may not show it
    // yet while a pass is still pending.
    return mTheme;
  }

  @NonNull
  public static FragmentTimelinegroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent held by DataBindingUtil, which is null unless one was
    // installed there.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTimelinegroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the new view is added to root. Otherwise root only supplies layout
    // params for the returned view.
    return ViewDataBinding.<FragmentTimelinegroupBinding>inflateInternal(inflater, R.layout.fragment_timelinegroup, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTimelinegroupBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, through the overload below.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTimelinegroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent, the layout_ attributes on the layout's root element are not applied, and
    // the view comes back unattached.
    return ViewDataBinding.<FragmentTimelinegroupBinding>inflateInternal(inflater, R.layout.fragment_timelinegroup, null, false, component);
  }

  /**
   * The view must be the root of a fragment_timelinegroup layout.
   */
  @NonNull
  public static FragmentTimelinegroupBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTimelinegroupBinding bind(@NonNull View view, @Nullable Object component) {
    // Hands the layout id to ViewDataBinding.bind; the cast expects the result to be a binding
    // made for fragment_timelinegroup.
    return (FragmentTimelinegroupBinding)bind(component, view, R.layout.fragment_timelinegroup);
  }
}
