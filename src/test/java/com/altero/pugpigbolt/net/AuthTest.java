/*
 * Runs sign-in, paywall and pricing checks inside the running app, with all tests sharing one
 * launched App through startApp. Sign-in goes through LoginActivity's form and sign-out through
 * LogOutForm's dialog. The paywall test opens a locked story in ContentActivity, changes
 * BillingClient's static purchase list and broadcasts ApplicationForegrounded so the stores check
 * again. The pricing test fills BillingClient's SKU details and renders localised strings with
 * pricing substitutions. Static lists and overrides are cleared in finally blocks, because they
 * outlive each test and would change what later tests see.
 */
package com.altero.pugpigbolt.net;

import static com.altero.pugpigbolt.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.Start;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.ui.ContentActivity;
import com.altero.pugpigbolt.ui.LoginActivity;
import com.altero.pugpigbolt.ui.util.LogOutForm;
import com.altero.pugpigbolt.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sign-in, paywall and pricing through the running app, against the content server stand-in
 * (its sign-in users in stubs/content/users.json) and the Play billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AuthTest {

    /** Starts the content server and the app, from the launcher to its first screen, once. */
    private static void startApp() throws Exception {
        // App.isReady stays true across tests in one process, so only the first test here launches
        // the app.
        if (!App.isReady())
            Start.launch();
    }

    /** Asks the stores to check again, as when the app comes back to the foreground. */
    private static void foreground() {
        AppBroadcastReceiver.sendBroadcast(App.getBroadcastManager(), AppBroadcastReceiver.Action.ApplicationForegrounded, null);
        // Idles the main looper so the work the broadcast queued there has run before the caller
        // checks any state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signsInThroughTheFormAndOut() throws Exception {
        startApp();
        Auth auth = App.getAuth();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The form's fields are children of auth_fields: the first takes the email and the second
        // the password.
        LinearLayout fields = login.findViewById(R.id.auth_fields);
        TextView message = login.findViewById(R.id.auth_message);
        ((EditText) fields.getChildAt(0)).setText("reader@example.com");
        ((EditText) fields.getChildAt(1)).setText("wrong");

        login.findViewById(R.id.auth_signin).performClick();
        // The message is filled in only after the server replies, so the looper is pumped until
        // the message has text.
        waitFor(() -> message.getText().length() > 0);
        assertEquals("The email or password is not recognised.", message.getText().toString());
        assertFalse(auth.isAuthorised());

        ((EditText) fields.getChildAt(1)).setText("secret");
        login.findViewById(R.id.auth_signin).performClick();
        // A successful sign-in finishes the activity, which is the signal to go on to the checks.
        waitFor(login::isFinishing);
        assertTrue(auth.isAuthorisedByThirdParty());
        assertTrue(auth.hasAccess());
        assertEquals("Your subscription is active.", auth.subscriptionMessage());
        assertEquals("Rita Reader", auth.userInfo().get("name"));

        // A bare AppCompatActivity is enough to host the log-out dialog.
        AppCompatActivity settings = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AtomicBoolean closed = new AtomicBoolean();
        LogOutForm.show(settings, () -> closed.set(true));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the looper so the sign-out started by the positive button and the close callback
        // both run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(closed.get());
        assertFalse(auth.isAuthorised());

        // a forced sign-in keeps Cancel hidden when made again, as on rotation
        Intent forced = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("ForceLogin", true);
        // recreate destroys the activity and builds it again with the same intent.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, forced).setup().recreate().get();
        assertEquals(View.GONE, again.findViewById(R.id.auth_cancel).getVisibility());
    }

    @Test
    public void paywallStaysUntilTheStoreReportsAPurchase() throws Exception {
        startApp();
        // The story with id s3 is the one opened here, and its paywall must show.
        Story locked = null;
        for (Story story : App.getTimelineByFeedId("top").getArticles()) {
            if (story.getId().equals("s3"))
                locked = story;
        }
        // The story is passed as its JSON text, and each fragment parses its own copy from
        // STORY_JSON.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class)
                .putExtra(ContentActivity.JSON, locked.toString())
                .putExtra(ContentActivity.SOURCE_SCREEN, "/Timeline");
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View paywall = null;
        // ContentActivity may hold several story fragments; the one whose STORY_JSON parses to id
        // s3 supplies the paywall view.
        for (Fragment fragment : content.getSupportFragmentManager().getFragments()) {
            if (new Story(fragment.getArguments().getString("STORY_JSON")).getId().equals("s3"))
                paywall = fragment.getView().findViewById(R.id.paywall_container);
        }
        assertEquals(View.VISIBLE, paywall.getVisibility());

        // Adds a news_monthly purchase to BillingClient's static list, which the store reads on
        // its next check.
        BillingClient.purchases.add(new Purchase("news_monthly"));
        try {
            foreground();
            // Copied into an effectively final local so the lambda can read it.
            View shown = paywall;
            waitFor(() -> shown.getVisibility() == View.GONE);
            assertTrue(App.getAuth().isAuthorisedByStore());
        } finally {
            // Clearing in finally keeps the purchase from leaking into later tests, and the second
            // foreground makes the store check again without it.
            BillingClient.purchases.clear();
            foreground();
        }
        // Access must be withdrawn once the purchase is gone, which leaves App as the other tests
        // expect it.
        waitFor(() -> !App.getAuth().hasAccess());
    }

    @Test
    public void pricingCodesTakeTheStorePrices() throws Exception {
        startApp();
        // The SKU gives a price of £4.99, a one-month period and a seven-day trial, which the
        // substitutions render as "£4.99", "every month" and "7 days".
        BillingClient.skuDetails.add(new SkuDetails("{\"productId\":\"news_monthly\",\"price\":\"£4.99\",\"subscriptionPeriod\":\"P1M\",\"freeTrialPeriod\":\"P7D\"}"));
        // A separate Auth built from the app context and given the configured subscription SKUs,
        // so the checks do not go through App's own Auth.
        Auth auth = new Auth(App.getContext());
        auth.addStoreAuths(App.getConfig().googleSubscriptionSkus, App.getConfig().activeGoogleSubscriptionSkus, null, null, null);
        // The overrides supply the strings directly; each price_, cycle_ or trial_ token followed
        // by a product id is replaced from productPricingSubstitutions.
        StringUtils.localizedOverrides.put("test_pricing", "{{Subscribe for price_news_monthly cycle_news_monthly after trial_news_monthly}}");
        StringUtils.localizedOverrides.put("test_pricing_unloaded", "{{Subscribe for price_news_yearly}}");
        try {
            assertEquals("Subscribe for £4.99 every month after 7 days",
                    StringUtils.getNamedLocalisableStringWithSubstitutions("test_pricing", auth.productPricingSubstitutions()));
            // a product the store hasn't loaded keeps its braces
            assertEquals("{{Subscribe for price_news_yearly}}",
                    StringUtils.getNamedLocalisableStringWithSubstitutions("test_pricing_unloaded", auth.productPricingSubstitutions()));
        } finally {
            StringUtils.localizedOverrides.remove("test_pricing");
            StringUtils.localizedOverrides.remove("test_pricing_unloaded");
            BillingClient.skuDetails.clear();
        }
    }
}
