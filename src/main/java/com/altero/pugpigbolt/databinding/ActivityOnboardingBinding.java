/*
 * Ties the activity_onboarding layout to a typed object that holds an androidx ViewPager, a
 * TabLayout and the current BoltTheme. The static inflate and bind factories pass this layout's id
 * to ViewDataBinding. The Impl subclass in this document supplies setTheme, which stores the theme
 * and recolours the root view. Callers inflate or bind, then set the theme.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

public abstract class ActivityOnboardingBinding extends ViewDataBinding {
  /**
   * This is the androidx ViewPager, unlike the app-specific pager in the image gallery binding.
   */
  @NonNull
  public final ViewPager onboardingpager;

  @NonNull
  public final TabLayout tabDots;

  @Bindable
  protected BoltTheme mTheme;

  /**
   * The subclass fills these from slots 1 and 2 of its bindings array.
   */
  protected ActivityOnboardingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ViewPager onboardingpager, TabLayout tabDots) {
    super(_bindingComponent, _root, _localFieldCount);
    this.onboardingpager = onboardingpager;
    this.tabDots = tabDots;
  }

  public abstract void setTheme(@Nullable BoltTheme theme);

  /**
   * Null until setTheme has been called.
   */
  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  /**
   * Uses the default binding component; root is attached to only when attachToRoot is true.
   */
  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityOnboardingBinding>inflateInternal(inflater, R.layout.activity_onboarding, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, so the caller must attach the returned root.
   */
  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityOnboardingBinding>inflateInternal(inflater, R.layout.activity_onboarding, null, false, component);
  }

  /**
   * Binds an existing view, which must have been inflated from activity_onboarding.
   */
  @NonNull
  public static ActivityOnboardingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ActivityOnboardingBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityOnboardingBinding)bind(component, view, R.layout.activity_onboarding);
  }
}
