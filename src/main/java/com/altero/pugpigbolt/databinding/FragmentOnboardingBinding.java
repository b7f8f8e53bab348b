/*
 * Typed view holder for the fragment_onboarding layout. It exposes the image, the title and body
 * text, the action, next and skip buttons, the text and button containers and the video frame as
 * final fields. The static inflate and bind methods pass R.layout.fragment_onboarding to the data
 * binding runtime, which builds the concrete subclass. The overloads without a component argument
 * delegate to the deprecated ones using the default component. The theme is kept in mTheme and
 * changes only through the subclass's setTheme, which schedules the restyling of the views.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

public abstract class FragmentOnboardingBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final Button onboardingActionbutton;

  @NonNull
  public final TextView onboardingBody;

  @NonNull
  public final ImageView onboardingImage;

  @NonNull
  public final Button onboardingNextbutton;

  @NonNull
  public final Button onboardingSkipbutton;

  @NonNull
  public final TextView onboardingTitle;

  @NonNull
  public final LinearLayout textLayout;

  @NonNull
  public final RelativeLayout videoFrame;

  /**
   * Theme last passed to setTheme; null until then. Subclasses read it when applying values.
   */
  @Bindable
  protected BoltTheme mTheme;

  protected FragmentOnboardingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout buttonContainer, Button onboardingActionbutton, TextView onboardingBody,
      ImageView onboardingImage, Button onboardingNextbutton, Button onboardingSkipbutton,
      TextView onboardingTitle, LinearLayout textLayout, RelativeLayout videoFrame) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonContainer = buttonContainer;
    this.onboardingActionbutton = onboardingActionbutton;
    this.onboardingBody = onboardingBody;
    this.onboardingImage = onboardingImage;
    this.onboardingNextbutton = onboardingNextbutton;
    this.onboardingSkipbutton = onboardingSkipbutton;
    this.onboardingTitle = onboardingTitle;
    this.textLayout = textLayout;
    this.videoFrame = videoFrame;
  }

  /**
   * Implementations store the theme and request a rebind; null is accepted.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static FragmentOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component, the usual entry point for callers.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters and the caller adds the
    // returned root view itself.
    return ViewDataBinding.<FragmentOnboardingBinding>inflateInternal(inflater, R.layout.fragment_onboarding, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the root element's layout parameters are not
    // resolved against a container.
    return ViewDataBinding.<FragmentOnboardingBinding>inflateInternal(inflater, R.layout.fragment_onboarding, null, false, component);
  }

  public static FragmentOnboardingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentOnboardingBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an already inflated view of this layout; the cast narrows the runtime's general result
    // to this type.
    return (FragmentOnboardingBinding)bind(component, view, R.layout.fragment_onboarding);
  }
}
