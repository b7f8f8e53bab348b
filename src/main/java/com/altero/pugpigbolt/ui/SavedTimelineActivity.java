/*
 * Shows the saved-items timeline under a themed toolbar with an up arrow. The timeline fragment is
 * added at once if the app is ready, otherwise when the AppIsReady broadcast arrives, and that
 * receiver is unregistered in onDestroy. Up navigation behaves like back.
 */
package com.altero.pugpigbolt.ui;

import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.databinding.ActivitySavedTimelineBinding;
import com.altero.pugpigbolt.ui.fragment.SavedTimelineFragment;
import com.altero.pugpigbolt.ui.util.GooglePlayServicesUpdateBaseActivity;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.StringUtils;

import java.util.HashMap;

public class SavedTimelineActivity extends GooglePlayServicesUpdateBaseActivity {
  private AppBroadcastReceiver localBroadcastReceiver;

  @Override
  protected void onCreate(Bundle savedInstance)
  {
    super.onCreate(savedInstance);

    ActivitySavedTimelineBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_saved_timeline);
    binding.setTheme(App.getTheme());
    setSupportActionBar(binding.toolbar);

    if (App.isReady()) {
      setupWhenAppIsReady();
    }
    else {
      HashMap<AppBroadcastReceiver.Action, IRunnableWith<Bundle>> receiverActions = new HashMap<AppBroadcastReceiver.Action, IRunnableWith<Bundle>>();
      receiverActions.put(AppBroadcastReceiver.Action.AppIsReady, new IRunnableWith<Bundle>() {
        @Override
        public void run(Bundle data) {
          setupWhenAppIsReady();
        }
      });
      localBroadcastReceiver = AppBroadcastReceiver.register(this, receiverActions);
    }

    // Title and icon are set whatever the readiness, so the toolbar is complete while the fragment
    // is still pending.
    getSupportActionBar().setTitle(StringUtils.getLocalisableString(R.string.screen_title_saved));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // The icon is read after setDisplayHomeAsUpEnabled, which gives the toolbar its up arrow, and
    // is recoloured with the theme's saved-toolbar tint.
    binding.toolbar.setNavigationIcon(App.getTheme().getTintedDrawable(binding.toolbar.getNavigationIcon(), App.getTheme().getSaved_toolbar_tintColour()));
  }

  private void setupWhenAppIsReady() {
    // commitNow adds the fragment synchronously, before this method returns. Replacing drops
    // the one restored on recreation.
    getSupportFragmentManager().beginTransaction().replace(R.id.timeline_container, new SavedTimelineFragment()).commitNow();
  }

  @Override
  protected void onDestroy() {
    if (localBroadcastReceiver != null) {
      localBroadcastReceiver.unregister();
    }
    super.onDestroy();
  }

  @Override
  public boolean onSupportNavigateUp() {
    // Up goes through the same path as the back button.
    onBackPressed();
    return true;
  }
}
