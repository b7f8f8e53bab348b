/*
 * Hosts a paywall fragment in a container, entered with a scene transition on Lollipop and later.
 * On API 23 and up the fragment is added from onEnterAnimationComplete, below that directly in
 * onCreate, and the null check there keeps a second one from being added. closeActivity slides the
 * fragment out before finishing, and finish swaps the default exit for a fade.
 */
package com.altero.pugpigbolt.ui;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.transition.Transition;
import android.view.Gravity;

import androidx.appcompat.app.AppCompatActivity;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.fragment.PaywallFragment;

public class PaywallActivity extends AppCompatActivity {
  PaywallFragment paywallFragment = null;

  static public void start(Activity source) {
    Intent starter = new Intent(source, PaywallActivity.class);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // The scene-transition bundle is only built where the API supports it; older devices get a
      // plain start.
      source.startActivity(starter, ActivityOptions.makeSceneTransitionAnimation(source).toBundle());
    }
    else {
      source.startActivity(starter);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstance)
  {
    super.onCreate(savedInstance);
    setContentView(R.layout.activity_paywall);

    // Before API 23 the fragment is added here; otherwise once the enter animation completes.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      initPaywallFragment();
    }
  }

  @Override
  public void onEnterAnimationComplete () {
    super.onEnterAnimationComplete();
    if (paywallFragment == null) {
      initPaywallFragment();
    }
  }

  @Override
  public void finish() {
    super.finish();
    overridePendingTransition(0, R.anim.abc_fade_out);
  }

  protected void initPaywallFragment() {
    paywallFragment = new PaywallFragment();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // On Lollipop and later the fragment slides in from the bottom.
      paywallFragment.setEnterTransition(new Slide(Gravity.BOTTOM));
    }

    getSupportFragmentManager().beginTransaction().replace(R.id.paywall_container, paywallFragment).commit();
  }

  public void closeActivity() {
    // With a fragment showing on Lollipop and later, it is removed with a bottom slide and the
    // activity finishes when that transition ends or is cancelled; otherwise it finishes at once.
    if (paywallFragment != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Slide fadeExit = new Slide(Gravity.BOTTOM);
      fadeExit.addListener(new Transition.TransitionListener() {
        @Override
        public void onTransitionStart(Transition transition) {}

        @Override
        public void onTransitionEnd(Transition transition) {
          finish();
        }

        @Override
        public void onTransitionCancel(Transition transition) {
          finish();
        }

        @Override
        public void onTransitionPause(Transition transition) {}

        @Override
        public void onTransitionResume(Transition transition) {}
      });

      paywallFragment.setExitTransition(fadeExit);
      getSupportFragmentManager().beginTransaction().remove(paywallFragment).commit();
      // Clearing the field makes a later closeActivity call finish directly.
      paywallFragment = null;
    }
    else {
      finish();
    }
  }
}
