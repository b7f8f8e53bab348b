/*
 * Shows a paywall with subscribe, sign-in and cancel actions, either inside its own
 * PaywallActivity or over another activity, where the background gets a mask color. Fixed labels
 * and listeners are set once when the view is created. The message, the sign-in visibility and the
 * subscribe button are re-derived from the auth layer on every resume. Closing goes through
 * closeActivity, which hands off to PaywallActivity when that is the host and finishes the host
 * otherwise.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.FragmentPaywallBinding;
import com.altero.pugpigbolt.ui.LoginActivity;
import com.altero.pugpigbolt.ui.PaywallActivity;
import com.altero.pugpigbolt.ui.SubscribeActivity;
import com.altero.pugpigbolt.util.StringUtils;

public class PaywallFragment extends Fragment
{
  private FragmentPaywallBinding binding;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    binding = DataBindingUtil.inflate(inflater,R.layout.fragment_paywall, container, false);
    binding.setTheme(App.getTheme());

    binding.paywallIntroduction.setText(StringUtils.getLocalisableString(R.string.paywall_introduction));
    binding.paywallSubscribeButton.setText(StringUtils.getLocalisableString(R.string.paywall_subscribe));
    binding.paywallSignInButton.setText(StringUtils.getLocalisableString(R.string.paywall_sign_in));
    binding.paywallCancelButton.setText(StringUtils.getLocalisableString(R.string.paywall_cancel));

    // Captured once; the listeners below close over this value.
    final boolean fromOwnActivity = getActivity() instanceof PaywallActivity;
    if (!fromOwnActivity) {
      binding.paywallBackground.setBackgroundColor(getResources().getColor(R.color.fullscreen_mask_color));
    }

    // A tap on the background outside the buttons dismisses the paywall, the same as Cancel.
    binding.paywallBackground.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        closeActivity();
      }
    });

    binding.paywallSignInButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // When the paywall owns its activity it is closed before LoginActivity starts; over
        // another activity it stays open beneath the login screen.
        if (fromOwnActivity) {
          closeActivity();
        }
        getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
      }
    });

    binding.paywallCancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        closeActivity();
      }
    });

    return binding.getRoot();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Rebinding on each resume picks up auth changes made while another screen, such as login, was
    // in front.
    bindSubscriptionMessage();
    bindSigninButton();
    bindSubscriptionOptions();
  }

  private void bindSubscriptionMessage() {
    // A null auth layer and an empty message both hide the field with GONE, freeing its space.
    final String subscriptionMessage = App.getAuth() != null ? App.getAuth().subscriptionMessage() : null;
    if(!TextUtils.isEmpty(subscriptionMessage)) {
      binding.paywallMessage.setText(subscriptionMessage);
      binding.paywallMessage.setVisibility(View.VISIBLE);
    }
    else {
      binding.paywallMessage.setText(null);
      binding.paywallMessage.setVisibility(View.GONE);
    }
  }

  private void bindSigninButton() {
    // Sign-in is offered only when auth exists and access does not already come from a third
    // party.
    final boolean showLoginButton = (App.getAuth() != null) && !App.getAuth().isAuthorisedByThirdParty();
    binding.paywallSignInButton.setVisibility(showLoginButton ? View.VISIBLE : View.GONE);
  }

  private void bindSubscriptionOptions() {
    final boolean enableSubscribe =
      (App.getAuth() != null) &&
      !App.getAuth().isAuthorisedByThirdParty() &&
      App.getAuth().isStoreEnabled();
    // Subscribe also needs the store to be enabled; otherwise the button is removed and no
    // listener is set.
    if (!enableSubscribe) {
      binding.paywallSubscribeButton.setVisibility(View.GONE);
      return;
    }

    final boolean fromOwnActivity = getActivity() instanceof PaywallActivity;
    // This replaces the plain label set in onCreateView with one carrying pricing substitutions.
    binding.paywallSubscribeButton.setText(StringUtils.getNamedLocalisableStringWithSubstitutions("paywall_action", App.getAuth().productPricingSubstitutions()));
    binding.paywallSubscribeButton.setVisibility(View.VISIBLE);
    binding.paywallSubscribeButton.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          App.getAnalytics().trackSubscriptionClicked();
          getActivity().startActivity(new Intent(getActivity(), SubscribeActivity.class));
          // Here SubscribeActivity starts first and the paywall activity closes after, the reverse
          // of the sign-in order.
          if (fromOwnActivity) {
            closeActivity();
          }
        }
      }
    );
  }

  private void closeActivity() {
    if (!(getActivity() instanceof  PaywallActivity)) {
      getActivity().finish();
    }
    else {
      ((PaywallActivity) getActivity()).closeActivity();
    }
  }
}
