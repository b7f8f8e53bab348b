/*
 * Abstract binding for one subscription option card. It exposes the background LinearLayout (the
 * layout root), the button, the description, the small print and the title as public final fields
 * fixed at construction, and keeps the bound theme in mTheme. The static inflate overloads inflate
 * R.layout.view_subscribe_option, either into a parent or detached, and the bind overloads attach
 * to a view that is already inflated. The overloads without a component forward the default
 * DataBindingComponent. The subclass implements setTheme and the pass that follows it.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

/**
 * Base binding for the view_subscribe_option layout: one store subscription with its title,
 * description, small print and button.
 */
public abstract class ViewSubscribeOptionBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout subscribeOptionBackground;

  @NonNull
  public final Button subscribeOptionButton;

  @NonNull
  public final TextView subscribeOptionDescription;

  @NonNull
  public final TextView subscribeOptionSmallprint;

  @NonNull
  public final TextView subscribeOptionTitle;

  /**
   * Change this only through setTheme so that a rebind is scheduled.
   */
  @Bindable
  protected BoltTheme mTheme;

  /**
   * Each field is assigned only once, here, so callers can keep references to the views for the
   * life of the binding.
   */
  protected ViewSubscribeOptionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout subscribeOptionBackground, Button subscribeOptionButton,
      TextView subscribeOptionDescription, TextView subscribeOptionSmallprint,
      TextView subscribeOptionTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.subscribeOptionBackground = subscribeOptionBackground;
    this.subscribeOptionButton = subscribeOptionButton;
    this.subscribeOptionDescription = subscribeOptionDescription;
    this.subscribeOptionSmallprint = subscribeOptionSmallprint;
    this.subscribeOptionTitle = subscribeOptionTitle;
  }

  /**
   * The theme is applied to the views on the next binding pass, not immediately.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    // Returns whatever setTheme last stored. It can be null and may not yet have gone through a
    // binding pass.
    return mTheme;
  }

  @NonNull
  public static ViewSubscribeOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is false, root only supplies layout parameters and the caller adds the
    // view itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewSubscribeOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ViewSubscribeOptionBinding>inflateInternal(inflater, R.layout.view_subscribe_option, root, attachToRoot, component);
  }

  @NonNull
  public static ViewSubscribeOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewSubscribeOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached, with no parent to resolve the root's layout parameters against.
    return ViewDataBinding.<ViewSubscribeOptionBinding>inflateInternal(inflater, R.layout.view_subscribe_option, null, false, component);
  }

  /**
   * The view must be the root of a view_subscribe_option layout.
   */
  @NonNull
  public static ViewSubscribeOptionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewSubscribeOptionBinding bind(@NonNull View view, @Nullable Object component) {
    // Passes the layout id together with the view so that the binding built matches
    // view_subscribe_option before the cast.
    return (ViewSubscribeOptionBinding)bind(component, view, R.layout.view_subscribe_option);
  }
}
