/*
 * Builds one onboarding page from a page name passed in the arguments. The name is formatted into
 * localisable string keys, config lookups and an analytics path, so "welcome" yields the title key
 * "help_screen_welcome_title" and the screen "/Onboarding/welcome". When config enables it and a
 * URL string exists, a muted, looping HLS video plays above the content. Its player is paused and
 * resumed with the fragment and released on destroy. Button taps are forwarded to the hosting
 * OnboardingActivity through onPageNext or onPageSkip, along with the page name.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.FragmentOnboardingBinding;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.ui.OnboardingActivity;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.util.StringUtils;

import java.util.Locale;

public class OnboardingFragment extends Fragment {
  /**
   * Argument keys: the host supplies the page name under NAME and a flag under IS_LAST_SCREEN that
   * switches the footer to a finish label and hides Skip.
   */
  public static final String NAME             = "NAME";
  public static final String IS_LAST_SCREEN   = "IS_LAST_SCREEN";

  private FragmentOnboardingBinding binding;
  private String                    analyticsScreenName;
  private boolean                   isLastScreen;
  /**
   * Boxed because the config map can return null; it is forced to false before updateButtons
   * unboxes it, and it stays null when no name was given.
   */
  private Boolean                   enableActionButton;
  /**
   * Set only when a video is configured for the page, so every use checks it for null.
   */
  private SimpleExoPlayer           videoPlayer;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    binding = DataBindingUtil.inflate(inflater, R.layout.fragment_onboarding, container, false);
    binding.setTheme(App.getTheme());

    final String name = getArguments() != null ? getArguments().getString(NAME) : null;
    // Missing arguments and a missing flag both read as false, so such a page is treated as a
    // middle page.
    isLastScreen      = getArguments() != null && getArguments().getBoolean(IS_LAST_SCREEN);

    // With no name only the analytics path is set; no texts, listeners or button visibility are
    // applied.
    if(TextUtils.isEmpty(name)) {
      App.getLog().w("Attempted to show missing help screen");
      analyticsScreenName = "/Onboarding/unknown";
    }
    else {
      Boolean enableVideo = App.getConfig().helpScreenVideos.get(name);
      // A page absent from the helpScreenVideos map gives null here and gets no video.
      if ((enableVideo != null) && (enableVideo)) {
        String videoURL = StringUtils.getNamedLocalisableString(String.format(Locale.US, "help_screen_%s_video_url", name));
        if (!TextUtils.isEmpty(videoURL)) {
          // The view is built in code and added to videoFrame only when a URL exists, so pages
          // without video keep an empty frame.
          PlayerView playerView = new PlayerView(App.getContext());
          playerView.setLayoutParams(new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
          ));
          playerView.setUseController(false);
          playerView.requestFocus();
          binding.videoFrame.addView(playerView);

          // A player left from an earlier view of this page is released first.
          destroyVideo();
          videoPlayer = new SimpleExoPlayer.Builder(App.getContext()).build();
          videoPlayer.setPlayWhenReady(true);
          // Volume zero makes the clip silent, and setPlayWhenReady starts it as soon as enough
          // has buffered.
          videoPlayer.setVolume(0);
          videoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
              App.getLog().d(error.toString());
              destroyVideo();
              binding.videoFrame.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
              // The frame is made visible only once playback really starts, so a loading or failed
              // stream does not show an empty player.
              if (isPlaying)
                binding.videoFrame.setVisibility(View.VISIBLE);
            }
          });

          // HTTP requests carry a user agent built from the web view's agent string.
          DefaultHttpDataSourceFactory factory = new DefaultHttpDataSourceFactory(Util.getUserAgent(App.getContext(), WebViewHelper.getUserAgent()));
          HlsMediaSource mediaSource           = new HlsMediaSource.Factory(factory).createMediaSource(Uri.parse(videoURL));
          // LoopingMediaSource repeats the stream without end, so the video never reaches an ended
          // state on its own.
          videoPlayer.prepare(new LoopingMediaSource(mediaSource));

          playerView.setPlayer(videoPlayer);
        }
      }

      analyticsScreenName = String.format(Locale.US, "/Onboarding/%s", name);
      binding.onboardingImage.setImageDrawable(
        BoltBundle.activeBundle.getImageDrawable(
          App.getTheme().help_screenImages.get(name)
        )
      );
      binding.onboardingTitle.setText(
        StringUtils.getNamedLocalisableString(String.format(Locale.US, "help_screen_%s_title", name))
      );
      binding.onboardingBody.setText(
        StringUtils.getNamedLocalisableString(String.format(Locale.US, "help_screen_%s_body", name))
      );

      enableActionButton = App.getConfig().helpScreenActions.get(name);
      // A page missing from helpScreenActions gets no action button.
      if (enableActionButton == null) enableActionButton = false;
      if (enableActionButton) {
        // The label may contain pricing placeholders, which are filled from the auth layer's
        // product pricing substitutions.
        binding.onboardingActionbutton.setText(
          StringUtils.getNamedLocalisableStringWithSubstitutions(
            String.format(Locale.US,"help_screen_%s_action", name),
            App.getAuth().productPricingSubstitutions()
          )
        );
        binding.onboardingActionbutton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Order matters: the tap is tracked, the activity advances past this page, and only
            // then is the page's action URL opened as a deep link.
            App.getAnalytics().trackOnboardingActionTapped(name);
            ((OnboardingActivity) getActivity()).onPageNext(name);
            final String linkURI = StringUtils.getNamedLocalisableString(String.format(Locale.US,"help_screen_%s_action_url", name));
            App.handleDeepLink(getContext(), Uri.parse(linkURI), false);
          }
        });
      }

      // Next and Skip both require the host activity to be an OnboardingActivity; any other host
      // would fail the cast on tap.
      binding.onboardingNextbutton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ((OnboardingActivity) getActivity()).onPageNext(name);
        }
      });

      binding.onboardingSkipbutton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ((OnboardingActivity) getActivity()).onPageSkip(name);
        }
      });

      // Runs after enableActionButton has been resolved to a non-null value, which its unboxing
      // needs.
      updateButtons();
    }
    return binding.getRoot();
  }

  private void updateButtons() {
    // INVISIBLE rather than GONE keeps the layout space of hidden buttons, so the footer does not
    // shift between pages.
    binding.onboardingActionbutton.setVisibility(enableActionButton ? View.VISIBLE : View.INVISIBLE);
    binding.onboardingSkipbutton.setVisibility(!isLastScreen ? View.VISIBLE : View.INVISIBLE);
    if (isLastScreen) {
      // On the last page Next shows the finished label, and Skip's text is left unset because Skip
      // is hidden.
      binding.onboardingNextbutton.setText(StringUtils.getLocalisableString(R.string.help_screens_finished));

    }
    else {
      binding.onboardingNextbutton.setText(StringUtils.getLocalisableString(R.string.help_screens_next));
      binding.onboardingSkipbutton.setText(StringUtils.getLocalisableString(R.string.help_screens_skip));
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reported on each resume rather than once, so returning to the page counts as a new screen
    // view.
    App.getAnalytics().setScreen(getActivity(), analyticsScreenName, null, null);
    if (videoPlayer != null) videoPlayer.setPlayWhenReady(true);
  }


  @Override
  public void onPause() {
    super.onPause();
    // Pausing leaves the player prepared so onResume can continue it; full release waits for
    // onDestroy.
    if (videoPlayer != null) videoPlayer.setPlayWhenReady(false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    destroyVideo();
  }

  private void destroyVideo() {
    if (videoPlayer != null) {
      // A playing player is stopped first and then released, which frees its decoder and network
      // resources.
      if (videoPlayer.isPlaying()) videoPlayer.stop();
      videoPlayer.release();
    }
  }

}
