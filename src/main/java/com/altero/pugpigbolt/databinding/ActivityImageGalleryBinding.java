/*
 * Ties the activity_image_gallery layout to a typed object that holds the image pager, its
 * FrameLayout parent and the current BoltTheme. Each static inflate and bind factory ends in a
 * ViewDataBinding call with this layout's id. The Impl subclass in this document supplies
 * setTheme, which stores the theme and restyles the frame. Callers inflate or bind, then call
 * setTheme.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.views.ViewPager;

public abstract class ActivityImageGalleryBinding extends ViewDataBinding {
  /**
   * This ViewPager is the app's own ui.views class, not the androidx one used by the onboarding
   * binding.
   */
  @NonNull
  public final ViewPager imagepager;

  @NonNull
  public final FrameLayout webviewParent;

  @Bindable
  protected BoltTheme mTheme;

  /**
   * The views arrive in the order the subclass pulls them from its bindings array.
   */
  protected ActivityImageGalleryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ViewPager imagepager, FrameLayout webviewParent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imagepager = imagepager;
    this.webviewParent = webviewParent;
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
   * With attachToRoot false, root only provides layout parameters and the caller adds the view
   * itself.
   */
  @NonNull
  public static ActivityImageGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ActivityImageGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityImageGalleryBinding>inflateInternal(inflater, R.layout.activity_image_gallery, root, attachToRoot, component);
  }

  /**
   * Passes no parent, so the inflated root has no container layout parameters yet.
   */
  @NonNull
  public static ActivityImageGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ActivityImageGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityImageGalleryBinding>inflateInternal(inflater, R.layout.activity_image_gallery, null, false, component);
  }

  /**
   * For a layout that is already inflated. The view must come from activity_image_gallery for the
   * cast in the overload below to hold.
   */
  @NonNull
  public static ActivityImageGalleryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ActivityImageGalleryBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityImageGalleryBinding)bind(component, view, R.layout.activity_image_gallery);
  }
}
