/*
 * Builds a subscription offer screen from localised texts, plus one option card for each active
 * store subscription, themed per product id. Tapping a card starts the store purchase for that
 * index and closes the screen. Sign-in swaps this screen for LoginActivity, and cancel records a
 * cancelled choice before closing. The notes and the sign-in button are hidden when their text is
 * empty or third-party auth is off.
 */
package com.altero.pugpigbolt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.ActivitySubscribeBinding;
import com.altero.pugpigbolt.databinding.ViewSubscribeOptionBinding;
import com.altero.pugpigbolt.util.StringUtils;

public class SubscribeActivity extends AppCompatActivity {
	private ActivitySubscribeBinding binding = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		binding = DataBindingUtil.setContentView(this, R.layout.activity_subscribe);
		binding.setTheme(App.getTheme());

		binding.subscribeTitle.setText(StringUtils.getLocalisableString(R.string.subscribe_title));
		binding.subscribeSubtitle.setText(StringUtils.getLocalisableString(R.string.subscribe_subtitle));
		binding.subscribeSigninbutton.setText(StringUtils.getLocalisableString(R.string.subscribe_sign_in));
		binding.subscribeNotes.setText(StringUtils.getLocalisableString(R.string.subscribe_notes_android));
		binding.subscribeCancelbutton.setText(StringUtils.getLocalisableString(R.string.subscribe_cancel));

		// The notes are hidden when their localised string is empty, so no blank gap is left.
		if (TextUtils.isEmpty(StringUtils.getLocalisableString(R.string.subscribe_notes_android))) {
			binding.subscribeNotes.setVisibility(View.GONE);
		}

		// Sign-in is offered only when third-party auth is enabled.
		if (!App.getAuth().isThirdPartyEnabled()) {
			binding.subscribeSigninbutton.setVisibility(View.GONE);
		}

		binding.subscribeSigninbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish is called first so this screen is not left behind the login screen. The
				// startActivity call still runs because finish only schedules the close.
				finish();
				Intent intent = new Intent(SubscribeActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		});

		binding.subscribeCancelbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fixed product id records the cancellation as a subscription choice in
				// analytics.
				App.getAnalytics().trackSubscriptionChosen("com.altero.ppsubscriptioncancelled");
				finish();
			}
		});

		// The same index i picks the id, title, description and purchase, so all of them refer to
		// one store subscription. The count is read again on each pass.
		for (int i = 0; i < App.getAuth().numberActiveStoreSubscriptions(); i++) {
			ViewSubscribeOptionBinding subscribeOptionBinding = DataBindingUtil.inflate(getLayoutInflater(),
				R.layout.view_subscribe_option, binding.subscribeOptions, false);

			// productId keys every theme lookup below, so each product's card can have its own
			// colours and fonts.
			String productId = App.getAuth().storeSubscriptionId(i);

			subscribeOptionBinding.setTheme(App.getTheme());
			subscribeOptionBinding.subscribeOptionBackground.setBackgroundColor(App.getTheme().getSubscribe_subscribe_background_colour(productId));
			subscribeOptionBinding.subscribeOptionTitle.setText(App.getAuth().storeSubscriptionTitle(i));
			subscribeOptionBinding.subscribeOptionTitle.setTextColor(App.getTheme().getSubscribe_subscribe_title_colour(productId));
			subscribeOptionBinding.subscribeOptionTitle.setTypeface(App.getTheme().getSubscribe_subscribe_title_font(productId));
			subscribeOptionBinding.subscribeOptionDescription.setText(App.getAuth().storeSubscriptionDescription(i));
			subscribeOptionBinding.subscribeOptionDescription.setTextColor(App.getTheme().getSubscribe_subscribe_description_colour(productId));
			subscribeOptionBinding.subscribeOptionDescription.setTypeface(App.getTheme().getSubscribe_subscribe_description_font(productId));

			productId = App.getAuth().storeSubscriptionId(i);

			// The small print text is looked up by a name built from the product id, so id
			// "monthly" gives "thereafter_for_monthly", with pricing substitutions filled in. An
			// empty result hides the line.
			String smallprint = StringUtils.getNamedLocalisableStringWithSubstitutions(String.format("thereafter_for_%s", productId),
																				App.getAuth().productPricingSubstitutions());
			if (!TextUtils.isEmpty(smallprint)) {
				subscribeOptionBinding.subscribeOptionSmallprint.setText(smallprint);
				subscribeOptionBinding.subscribeOptionSmallprint.setVisibility(View.VISIBLE);
				subscribeOptionBinding.subscribeOptionSmallprint.setTextColor(App.getTheme().getSubscribe_subscribe_small_print_colour(productId));
				subscribeOptionBinding.subscribeOptionSmallprint.setTypeface(App.getTheme().getSubscribe_subscribe_small_print_font(productId));
			} else {
				subscribeOptionBinding.subscribeOptionSmallprint.setVisibility(View.GONE);
			}

			subscribeOptionBinding.subscribeOptionButton.setTypeface(App.getTheme().getSubscribe_subscribe_button_font(productId));
			subscribeOptionBinding.subscribeOptionButton.setTextColor(App.getTheme().getSubscribe_subscribe_button_tint_colour(productId));
			subscribeOptionBinding.subscribeOptionButton.setBackgroundColor(App.getTheme().getSubscribe_subscribe_button_background_colour(productId));
			// The button label is looked up the same way, under "subscribe_to_<id>".
			subscribeOptionBinding.subscribeOptionButton.setText(StringUtils.getNamedLocalisableStringWithSubstitutions(String.format("subscribe_to_%s", productId),
																														App.getAuth().productPricingSubstitutions()));
			// i is copied into a final local so that each card's listener captures its own index.
			final int idx = i;
			subscribeOptionBinding.subscribeOptionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The purchase is handed the activity and the index, and the screen closes
					// without waiting for the outcome.
					App.getAuth().storeSubscribe(SubscribeActivity.this, idx);
					finish();
				}
			});

			// Inserting at position i keeps the cards in store order.
			binding.subscribeOptions.addView(subscribeOptionBinding.getRoot(), i);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// This is reported on every resume.
		App.getAnalytics().setScreen(this, "/Account/Subscribe", null, null);
	}

}
