/*
 * Pages through the configured help screens, one fragment per screen name, and stores a
 * "BoltShownOnboarding" flag in user defaults once the user skips or moves past the last page.
 * Back steps to the previous page and only leaves the screen from the first one. The page dots are
 * hidden when there is at most one page.
 */
package com.altero.pugpigbolt.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.ActivityOnboardingBinding;
import com.altero.pugpigbolt.ui.fragment.OnboardingFragment;

public class OnboardingActivity extends AppCompatActivity {
  public static final int REQUEST_CODE = 0x1100;

  private ActivityOnboardingBinding binding = null;

  /**
   * Reads the flag that markShown writes.
   */
  static boolean hasShownOnboarding() {
    return (new UserDefaults()).boolForKey("BoltShownOnboarding");
  }

  @Override
  protected void onCreate(Bundle savedInstance)
  {
    super.onCreate(savedInstance);

    binding = DataBindingUtil.<ActivityOnboardingBinding>setContentView(this, R.layout.activity_onboarding);
    binding.setTheme(App.getTheme());

    PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
    binding.onboardingpager.setAdapter(adapter);
    binding.tabDots.setupWithViewPager(binding.onboardingpager);
    if (adapter.getCount() <= 1) {
      binding.tabDots.setVisibility(View.GONE);
    }
  }

  @Override
  public void onBackPressed() {
    if (binding.onboardingpager.getCurrentItem() == 0) {
      super.onBackPressed();
    }
    else {
      binding.onboardingpager.setCurrentItem(binding.onboardingpager.getCurrentItem() - 1);
    }
  }

  public void onPageSkip(String identifier) {
    App.getAnalytics().trackOnboardingSkipped(identifier);

    markShown();
    finish();
  }

  public void onPageNext(String identifier) {
    // The page is found by screen name, so a repeated name resolves to its first occurrence; an
    // unknown name gives -1, which moves to page 0 unless the list is empty.
    int pageNumber = App.getConfig().helpScreens.indexOf(identifier);
    // Example: with three screens, Next on index 2 completes onboarding, while Next on index 0
    // moves to page 1.
    if (pageNumber == App.getConfig().helpScreens.size() - 1) {
      App.getAnalytics().trackOnboardingCompleted(identifier);

      markShown();
      finish();
    }
    else {
      binding.onboardingpager.setCurrentItem(pageNumber + 1);
    }
  }

  private void markShown() {
    UserDefaults settings = new UserDefaults();
    settings.setBool(true, "BoltShownOnboarding");
    settings.synchronize();
  }

  public class PagerAdapter extends FragmentStatePagerAdapter {
    PagerAdapter(FragmentManager fragmentManager) {
      // Only the visible page's fragment is resumed; off-screen pages are not.
      super(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
      OnboardingFragment fragment = new OnboardingFragment();
      Bundle args = new Bundle();
      args.putString("NAME", App.getConfig().helpScreens.get(position));
      // Each fragment gets its screen name and whether it is the final page.
      args.putBoolean("IS_LAST_SCREEN", (position == getCount() - 1));
      fragment.setArguments(args);
      return fragment;
    }

    @Override
    public int getCount() {
      return App.getConfig().helpScreens.size();
    }
  }
}
