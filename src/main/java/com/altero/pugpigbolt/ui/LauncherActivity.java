/*
 * Startup screen that decides where the app goes first. It works out a pending deep link from, in
 * turn, the push payload, the intent's data URI, or the static futureDeepLink. It then shows a
 * Lottie animation (once per process, if the theme asks for one) or a tinted spinner, and waits
 * until the app is ready. startApp sends the user to login or onboarding when needed; their
 * results come back through onActivityResult and run startApp again. Once both gates pass, it
 * handles the deep link, or opens the tab container and finishes.
 */
package com.altero.pugpigbolt.ui;

import android.animation.Animator;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.graphics.ColorUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.util.GooglePlayServicesUpdateBaseActivity;
import com.altero.pugpigbolt.util.IRunnableWith;

import java.util.HashMap;

public class LauncherActivity extends GooglePlayServicesUpdateBaseActivity {
    /**
     * Static, so it lasts for the whole process; later launches go straight to the spinner.
     */
    private static boolean hasSeenLaunchAnimation = false;

    private AppBroadcastReceiver localBroadcastReceiver;
    /**
     * True only from starting login until its result returns with LoginActivity.REQUEST_CODE.
     */
    public static boolean isLoggingIn = false;

    // State variables...
    private Uri pendingDeepLink = null;
    /**
     * Used only when a launch brings no push or intent deep link. It is cleared once taken, so it
     * is used at most once.
     */
    public static Uri futureDeepLink = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null && App.getAnalytics().pushDispatcher != null) {
            pendingDeepLink = App.getAnalytics().pushDispatcher.getDeeplinkfromBundle(getIntent().getExtras());
        }

        if (pendingDeepLink == null) {
            pendingDeepLink = getIntent() != null ? getIntent().getData() : null;
        }

        if (pendingDeepLink == null && futureDeepLink != null) {
            pendingDeepLink = futureDeepLink;
            futureDeepLink = null;
        }

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

        // The flag is set before playing, so a recreated activity will not replay the animation.
        if (!hasSeenLaunchAnimation && App.getTheme().get_interstitial_ad_type() == BoltTheme.InterstitialAdTypes.lottie) {
            hasSeenLaunchAnimation = true;
            LottieAnimationView animView = new LottieAnimationView(this);
            animView.setBackgroundColor(App.getTheme().getInterstitial_ad_background_colour());
            animView.setAnimationFromJson(BoltBundle.activeBundle.getFileAsString(App.getTheme().getInterstitial_ad_animation_url()), "interstitial_ad");
            animView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) { }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Startup is moved to the UI thread because startApp may start activities and
                    // register receivers.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startAppWhenReady();
                        }
                    });
                }

                @Override
                public void onAnimationCancel(Animator animation) { }

                @Override
                public void onAnimationRepeat(Animator animation) { }
            });

            setContentView(animView);
            animView.playAnimation();
        } else {
            FrameLayout layout = new FrameLayout(this);
            layout.setBackgroundColor(App.getTheme().getTimeline_backgroundColour());

            ProgressBar progressBar = new ProgressBar(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Picks a spinner colour that contrasts with the background. For example, a white
                // background (luminance 1.0) gets a black spinner and a navy one gets white. The
                // tint API needs Lollipop or later.
                double luminance = ColorUtils.calculateLuminance(App.getTheme().getTimeline_backgroundColour());
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(luminance > 0.5 ? Color.BLACK : Color.WHITE));
            }
            progressBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            layout.addView(progressBar);
            setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            startAppWhenReady();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces any pending link with the new intent's data URI, or null if it has none. The
        // push payload and futureDeepLink are not read again here.
        pendingDeepLink = intent != null ? intent.getData() : null;
    }

    @Override
    protected void onDestroy() {
        if (localBroadcastReceiver != null)
            localBroadcastReceiver.unregister();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from login, or from onboarding
        if (requestCode == LoginActivity.REQUEST_CODE) {
            // Login is over whatever the result was. startApp checks authorisation again, so a
            // user who is still not authorised is sent back to login.
            isLoggingIn = false;
            startApp();
        } else if (requestCode == OnboardingActivity.REQUEST_CODE) {
            startApp();
        }
    }

    private void startAppWhenReady() {
        if (App.isReady()) {
            startApp();
        } else {
            HashMap<AppBroadcastReceiver.Action, IRunnableWith<Bundle>> receivers = new HashMap<>();
            receivers.put(AppBroadcastReceiver.Action.AppIsReady, new IRunnableWith<Bundle>() {
                @Override
                public void run(Bundle parameters) {
                    startApp();
                }
            });
            localBroadcastReceiver = AppBroadcastReceiver.register(this, receivers);
        }
    }

    private void startApp() {
        // The checks run in a fixed order: the auth gate, then onboarding (shown once), then the
        // deep link, then the main tabs.
        if (!TextUtils.isEmpty(App.getConfig().requiredAuth) && !App.getAuth().isAuthorised()) {
            isLoggingIn = true;
            LoginActivity.start(this, true);
        } else if (!App.getConfig().helpScreens.isEmpty() && !OnboardingActivity.hasShownOnboarding()) {
            Intent intent = new Intent(this, OnboardingActivity.class);
            startActivityForResult(intent, OnboardingActivity.REQUEST_CODE);
        } else {
            if (pendingDeepLink != null) {
                boolean isHandled = App.handleDeepLink(this, pendingDeepLink, true);
                // The link is cleared before its result is used, so it is consumed even if it was
                // not handled. If it was handled, the launcher returns without opening tabs or
                // finishing.
                pendingDeepLink = null;
                if (isHandled) return;
            }

            Intent intent = new Intent(this, TabContainerActivity.class);
            startActivity(intent);
            // Turns off the transition animation so the launcher hands over to the tabs with no
            // visible animation.
            overridePendingTransition(0, 0);
            finish();
        }
    }
}
