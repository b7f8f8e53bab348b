/*
 * Typed handle on the activity_add_section_preferences layout: it exposes the toolbar and the
 * timelines container as final fields and holds the BoltTheme that a subclass applies to the
 * views. Callers get an instance through the static inflate or bind methods, which pass this
 * layout id to the data binding library. The overloads without a component forward to the
 * component-taking ones with the default component.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

public abstract class ActivityAddSectionPreferencesBinding extends ViewDataBinding {
  public final LinearLayout editTimelinesContainer;

  public final Toolbar toolbar;

  /**
   * Theme currently bound; the subclass reads it on every binding pass, and it stays null until
   * setTheme is called.
   */
  @Bindable
  protected BoltTheme mTheme;

  protected ActivityAddSectionPreferencesBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout editTimelinesContainer, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.editTimelinesContainer = editTimelinesContainer;
    this.toolbar = toolbar;
  }

  /**
   * Implemented by the concrete binding, which stores the theme, marks it dirty and schedules a
   * rebind.
   */
  public abstract void setTheme(BoltTheme theme);

  public BoltTheme getTheme() {
    return mTheme;
  }

  public static ActivityAddSectionPreferencesBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityAddSectionPreferencesBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // attachToRoot decides whether the inflated layout is added to root; root may be null, as in
    // the overload below.
    return ViewDataBinding.<ActivityAddSectionPreferencesBinding>inflateInternal(inflater, R.layout.activity_add_section_preferences, root, attachToRoot, component);
  }

  public static ActivityAddSectionPreferencesBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityAddSectionPreferencesBinding inflate(LayoutInflater inflater,
      Object component) {
    return ViewDataBinding.<ActivityAddSectionPreferencesBinding>inflateInternal(inflater, R.layout.activity_add_section_preferences, null, false, component);
  }

  public static ActivityAddSectionPreferencesBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityAddSectionPreferencesBinding bind(View view,
      Object component) {
    // The cast assumes the view is the root of this same layout.
    return (ActivityAddSectionPreferencesBinding)bind(component, view, R.layout.activity_add_section_preferences);
  }
}
