/*
 * Ties the activity_saved_timeline layout to a typed object that exposes five of its views — a
 * background image, a timeline container, a toolbar, a video background frame and a LinearLayout
 * parent — along with the current BoltTheme. The static inflate and bind factories all pass this
 * layout's id to ViewDataBinding. setTheme is abstract and left to a subclass, which stores the
 * theme in mTheme. Callers inflate or bind, then call setTheme.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

public abstract class ActivitySavedTimelineBinding extends ViewDataBinding {
  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final FrameLayout timelineContainer;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final FrameLayout videoBackground;

  /**
   * Here webviewParent is a LinearLayout, whereas in the image gallery binding it is a
   * FrameLayout.
   */
  @NonNull
  public final LinearLayout webviewParent;

  @Bindable
  protected BoltTheme mTheme;

  /**
   * The five views must be passed in this order, because the constructor assigns them by position
   * to the matching final fields.
   */
  protected ActivitySavedTimelineBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView backgroundImage, FrameLayout timelineContainer, Toolbar toolbar,
      FrameLayout videoBackground, LinearLayout webviewParent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backgroundImage = backgroundImage;
    this.timelineContainer = timelineContainer;
    this.toolbar = toolbar;
    this.videoBackground = videoBackground;
    this.webviewParent = webviewParent;
  }

  public abstract void setTheme(@Nullable BoltTheme theme);

  /**
   * Returns the last theme stored in mTheme, or null if none has been set.
   */
  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  /**
   * Uses the default binding component. With attachToRoot false, root only supplies layout
   * parameters.
   */
  @NonNull
  public static ActivitySavedTimelineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ActivitySavedTimelineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivitySavedTimelineBinding>inflateInternal(inflater, R.layout.activity_saved_timeline, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent; the caller attaches the returned root.
   */
  @NonNull
  public static ActivitySavedTimelineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ActivitySavedTimelineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivitySavedTimelineBinding>inflateInternal(inflater, R.layout.activity_saved_timeline, null, false, component);
  }

  /**
   * Wraps an already-inflated view instead of creating a new one.
   */
  @NonNull
  public static ActivitySavedTimelineBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ActivitySavedTimelineBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast only holds when the view was inflated from activity_saved_timeline, since bind
    // resolves the binding by this layout id.
    return (ActivitySavedTimelineBinding)bind(component, view, R.layout.activity_saved_timeline);
  }
}
