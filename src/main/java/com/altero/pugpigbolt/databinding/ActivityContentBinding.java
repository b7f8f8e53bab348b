/*
 * Typed handle on the activity_content layout, exposing its toolbar, video background frame, view
 * pager and web view parent as final fields. It also holds the BoltTheme that the subclass applies
 * to the toolbar and root. Instances come from the static inflate and bind methods, which hand
 * this layout id to the data binding library. The overloads without a component forward with the
 * default component.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

public abstract class ActivityContentBinding extends ViewDataBinding {
  public final Toolbar toolbar;

  public final FrameLayout videoBackground;

  public final ViewPager viewpager;

  public final LinearLayout webviewParent;

  /**
   * Starts null; the subclass reads it on each binding pass and uses default values while it is
   * null.
   */
  @Bindable
  protected BoltTheme mTheme;

  protected ActivityContentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Toolbar toolbar, FrameLayout videoBackground, ViewPager viewpager,
      LinearLayout webviewParent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
    this.videoBackground = videoBackground;
    this.viewpager = viewpager;
    this.webviewParent = webviewParent;
  }

  public abstract void setTheme(BoltTheme theme);

  public BoltTheme getTheme() {
    return mTheme;
  }

  public static ActivityContentBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true the inflated layout is added to root; when false, root only
    // supplies layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityContentBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.<ActivityContentBinding>inflateInternal(inflater, R.layout.activity_content, root, attachToRoot, component);
  }

  public static ActivityContentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityContentBinding inflate(LayoutInflater inflater,
      Object component) {
    return ViewDataBinding.<ActivityContentBinding>inflateInternal(inflater, R.layout.activity_content, null, false, component);
  }

  public static ActivityContentBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityContentBinding bind(View view, Object component) {
    // The cast expects the view to be the root of an activity_content layout.
    return (ActivityContentBinding)bind(component, view, R.layout.activity_content);
  }
}
