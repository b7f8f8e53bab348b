package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.views.ZoomableImageView;

/**
 * Base binding for the fragment_gallery_image layout: the zoomable image, its progress spinner,
 * caption and copyright, plus the theme variable.
 */
public abstract class FragmentGalleryImageBinding extends ViewDataBinding {
  @NonNull
  public final TextView galleryCaption;

  @NonNull
  public final TextView galleryCopyright;

  @NonNull
  public final ZoomableImageView galleryImage;

  @NonNull
  public final ProgressBar galleryProgress;

  /**
   * Change this only through setTheme so that a rebind is scheduled.
   */
  @Bindable
  protected BoltTheme mTheme;

  /**
   * Filled by the concrete class with the views located in the inflated layout; the final fields
   * are set once here.
   */
  protected FragmentGalleryImageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView galleryCaption, TextView galleryCopyright, ZoomableImageView galleryImage,
      ProgressBar galleryProgress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.galleryCaption = galleryCaption;
    this.galleryCopyright = galleryCopyright;
    this.galleryImage = galleryImage;
    this.galleryProgress = galleryProgress;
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
  public static FragmentGalleryImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component is null unless the app has set one through DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentGalleryImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot true adds the inflated view to root; false uses root only for layout
    // parameters.
    return ViewDataBinding.<FragmentGalleryImageBinding>inflateInternal(inflater, R.layout.fragment_gallery_image, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentGalleryImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentGalleryImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is passed, so the new root is neither attached nor given layout parameters.
    return ViewDataBinding.<FragmentGalleryImageBinding>inflateInternal(inflater, R.layout.fragment_gallery_image, null, false, component);
  }

  /**
   * The view must be the root of a fragment_gallery_image layout.
   */
  @NonNull
  public static FragmentGalleryImageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentGalleryImageBinding bind(@NonNull View view, @Nullable Object component) {
    // The mapper builds the binding class registered for this layout id, and the result is cast to
    // this type.
    return (FragmentGalleryImageBinding)bind(component, view, R.layout.fragment_gallery_image);
  }
}
