/*
 * Typed view holder for the fragment_content layout. It exposes the advert container, background
 * image, loading indicator, paywall container and web view as final fields, and keeps the
 * BoltTheme that a concrete subclass applies to those views. Callers get an instance from the
 * static inflate or bind methods, which pass R.layout.fragment_content to the data binding
 * runtime; the runtime builds the concrete subclass and the result is narrowed to this type. A
 * theme reaches the views only through the subclass's setTheme, while getTheme reports the last
 * value stored.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

public abstract class FragmentContentBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout advertContainer;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final ProgressBar loadingIndicator;

  @NonNull
  public final FrameLayout paywallContainer;

  @NonNull
  public final WebView webview;

  /**
   * Last theme passed to setTheme, read by the subclass when it applies values; null until one is
   * set.
   */
  @Bindable
  protected BoltTheme mTheme;

  protected FragmentContentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout advertContainer, ImageView backgroundImage, ProgressBar loadingIndicator,
      FrameLayout paywallContainer, WebView webview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.advertContainer = advertContainer;
    this.backgroundImage = backgroundImage;
    this.loadingIndicator = loadingIndicator;
    this.paywallContainer = paywallContainer;
    this.webview = webview;
  }

  /**
   * Implementations store the theme in mTheme and schedule a rebind; null is accepted.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static FragmentContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component, so callers need not pick one and can avoid the
    // deprecated overload below.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only supplies layout parameters and the caller must add the
    // returned root view itself.
    return ViewDataBinding.<FragmentContentBinding>inflateInternal(inflater, R.layout.fragment_content, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root element's layout parameters are not resolved against any
    // container.
    return ViewDataBinding.<FragmentContentBinding>inflateInternal(inflater, R.layout.fragment_content, null, false, component);
  }

  public static FragmentContentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentContentBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentContentBinding)bind(component, view, R.layout.fragment_content);
  }
}
