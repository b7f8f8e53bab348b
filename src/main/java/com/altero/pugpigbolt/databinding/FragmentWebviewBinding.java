/*
 * Declares the binding for the web screen, exposing the web view and its progress bar as final
 * fields and storing a theme. The inflate and bind helpers all pass R.layout.fragment_webview to
 * ViewDataBinding, which builds the concrete subclass. The theme kept here reaches that subclass
 * only through setTheme.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

/**
 * Base binding for the fragment_webview layout: the web view and its progress spinner, plus the
 * theme variable.
 */
public abstract class FragmentWebviewBinding extends ViewDataBinding {
  /**
   * Final and set only by the constructor, so a different web view needs a new binding.
   */
  @NonNull
  public final WebView webview;

  @NonNull
  public final ProgressBar webviewprogress;

  /**
   * Change this only through setTheme so that a rebind is scheduled.
   */
  @Bindable
  protected BoltTheme mTheme;

  /**
   * The subclass casts each view out of its bindings array before calling this, so a view of the
   * wrong type fails there with ClassCastException.
   */
  protected FragmentWebviewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      WebView webview, ProgressBar webviewprogress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.webview = webview;
    this.webviewprogress = webviewprogress;
  }

  /**
   * The theme is applied to the views on the next binding pass, not immediately.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    // Returns whatever setTheme last stored, null included.
    return mTheme;
  }

  @NonNull
  public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default component from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only shapes the layout params.
    return ViewDataBinding.<FragmentWebviewBinding>inflateInternal(inflater, R.layout.fragment_webview, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless inflation through the overload below.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent, so the root element's layout_ attributes are not applied to the returned view.
    return ViewDataBinding.<FragmentWebviewBinding>inflateInternal(inflater, R.layout.fragment_webview, null, false, component);
  }

  /**
   * The view must be the root of a fragment_webview layout.
   */
  @NonNull
  public static FragmentWebviewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentWebviewBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast expects ViewDataBinding.bind to return a binding for fragment_webview.
    return (FragmentWebviewBinding)bind(component, view, R.layout.fragment_webview);
  }
}
