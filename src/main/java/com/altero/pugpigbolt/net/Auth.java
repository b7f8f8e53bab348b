/*
 * Combines third-party sign-in providers and at most one app store from the config to decide who
 * may read paid content, and runs sign-in and sign-out. Setup calls addPugpigAuth and
 * addStoreAuths first; all the query methods read that state afterwards. Every sign-in, sign-out
 * and AuthorisationUpdated broadcast ends in notifyAuthChanged, which posts to the main thread and
 * calls a snapshot of the keyed listeners. The store methods index into the list of active SKUs,
 * and productPricingSubstitutions fills pricing codes with values from the store.
 */
package com.altero.pugpigbolt.net;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.SkuDetails;
import com.altero.pugpig.net.auth.AmazonSubscriptionAuthorisation;
import com.altero.pugpig.net.auth.Authorisation;
import com.altero.pugpig.net.auth.GoogleSubscriptionAuthorisation;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.net.security.Security;
import com.altero.pugpigbolt.util.ICallableWith;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.PeriodUtils;
import com.altero.pugpigbolt.util.StringUtils;

import org.threeten.bp.Period;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * Sign-in, store subscriptions and paywall access.
 *
 * Holds one ThirdPartyAuthorisation per auth entry of the config and the store of this build
 * (the Amazon Appstore when R.string.app_target_os is "amazon", Google Play otherwise), and tells
 * its listeners, on the main thread, after a sign-in, a sign-out or a store update
 * (AuthorisationUpdated broadcast).
 */
public class Auth {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by an int the caller chooses, so a caller can replace or remove its own callback. The
     * LinkedHashMap calls the callbacks in the order their keys were first added. Every access
     * takes this map's own lock.
     */
    private final LinkedHashMap<Integer, IRunnableWith<String>> listeners = new LinkedHashMap<>();

    private final ArrayList<ThirdPartyAuthorisation> thirdPartyProviders = new ArrayList<>();
    /**
     * Built on the first addPugpigAuth call and shared by every provider added after it.
     */
    private OkHttpClient client = null;

    private Authorisation store = null;
    /**
     * Set when the store is Google Play, whose product details carry the billing periods.
     */
    private GoogleSubscriptionAuthorisation googleStore = null;
    /**
     * Stays empty when no store is added, so numberActiveStoreSubscriptions then returns 0.
     */
    private final ArrayList<String> activeStoreSkus = new ArrayList<>();

    public Auth(Context context) {
        this.context = context;

        // Any such broadcast, whatever its payload, reaches the listeners as a null message.
        AppBroadcastReceiver.register(context, AppBroadcastReceiver.Action.AuthorisationUpdated, new IRunnableWith<Bundle>() {
            @Override
            public void run(Bundle payload) {
                notifyAuthChanged(null);
            }
        });
    }

    /**
     * Adds a third-party provider; a sign-in saved with it is restored at once.
     */
    public void addPugpigAuth(String key, URL baseUrl) {
        if (client == null) {
            // Same TLS set-up as the Downloader
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            Security security = App.getSecurity();
            // Without a custom socket factory, the client keeps OkHttp's default TLS set-up.
            if (security.getSslSocketFactory() != null) {
                builder.sslSocketFactory(security.getSslSocketFactory(), security.getTrustManager());
            }
            client = builder.build();
        }
        thirdPartyProviders.add(new ThirdPartyAuthorisation(key, baseUrl, App.getSharedPreferences(), client));
    }

    /**
     * Adds the store of this build, if the config lists SKUs for it. The active lists are the
     * SKUs still for sale.
     */
    public void addStoreAuths(List<String> googleSkus, List<String> activeGoogleSkus, String amazonParentSku,
                              List<String> amazonChildSkus, List<String> activeAmazonChildSkus) {
        // Only one store is set up per build; the Amazon branch ignores the Google lists, and the
        // other branch ignores the Amazon ones. A second call replaces store and appends to
        // activeStoreSkus.
        if (context.getString(R.string.app_target_os).equals("amazon")) {
            // Without a parent SKU, Amazon gets no store even if child SKUs are listed.
            if (amazonParentSku != null) {
                AmazonSubscriptionAuthorisation amazonStore = new AmazonSubscriptionAuthorisation(amazonParentSku);
                amazonStore.updateProducts(amazonChildSkus);
                store = amazonStore;
                activeStoreSkus.addAll(activeAmazonChildSkus);
            }
        } else if (!googleSkus.isEmpty()) {
            googleStore = new GoogleSubscriptionAuthorisation(googleSkus);
            store = googleStore;
            activeStoreSkus.addAll(activeGoogleSkus);
        }
    }

    // --- State ---

    /**
     * Whether the paywall is in force: any provider or store is configured.
     */
    public boolean isEnabled() {
        return isThirdPartyEnabled() || store != null;
    }

    public boolean isThirdPartyEnabled() {
        return !thirdPartyProviders.isEmpty();
    }

    public boolean isStoreEnabled() {
        // Being configured is not enough: the store must also report itself available.
        return store != null && store.isStoreAvailable();
    }

    public boolean isAuthorisedByThirdParty() {
        return signedInProvider() != null;
    }

    public boolean isAuthorisedByStore() {
        return store != null && store.hasPurchasedSubscription();
    }

    /**
     * Signed in or subscribed, whether or not the sign-in's subscription is active.
     */
    public boolean isAuthorised() {
        return isAuthorisedByThirdParty() || isAuthorisedByStore();
    }

    /**
     * An active subscription from a sign-in or the store.
     */
    public boolean hasAccess() {
        // Unlike isAuthorised, a sign-in counts here only when its provider reports it active.
        return hasActiveSignIn() || isAuthorisedByStore();
    }

    public boolean isAuthorisedForFeed(String feedId) {
        // An active sign-in opens every feed. Otherwise the store must own a product whose
        // identifier is the feed id.
        return hasActiveSignIn() || (store != null && store.hasPurchasedProductIdentifier(feedId));
    }

    /**
     * The signed-in provider's subscription message, or null.
     */
    public String subscriptionMessage() {
        ThirdPartyAuthorisation provider = signedInProvider();
        return provider != null ? provider.subscriptionMessage() : null;
    }

    /**
     * The signed-in provider's user info, or null.
     */
    public Map<String, String> userInfo() {
        ThirdPartyAuthorisation provider = signedInProvider();
        return provider != null ? provider.userInfo() : null;
    }

    private ThirdPartyAuthorisation signedInProvider() {
        // When several providers are signed in, the first one in the order they were added wins.
        for (ThirdPartyAuthorisation provider : thirdPartyProviders) {
            if (provider.isSignedIn())
                return provider;
        }
        return null;
    }

    private boolean hasActiveSignIn() {
        for (ThirdPartyAuthorisation provider : thirdPartyProviders) {
            if (provider.isActive())
                return true;
        }
        return false;
    }

    // --- Sign-in ---

    /**
     * Signs in with the first third-party provider on a background thread, then calls the
     * listeners with null on success or the error message.
     */
    public void login(final Map<String, String> params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // signIn runs on the new thread, not the caller's. Only the first provider is ever
                // tried, and when there is none the listeners get an error message instead.
                String error = thirdPartyProviders.isEmpty() ? "No sign-in provider" : thirdPartyProviders.get(0).signIn(params);
                notifyAuthChanged(error);
            }
        }).start();
    }

    /**
     * Signs out of every third-party provider, then calls the listeners.
     */
    public void logout() {
        // Runs on the caller's thread, unlike login.
        for (ThirdPartyAuthorisation provider : thirdPartyProviders) {
            provider.signOut();
        }
        notifyAuthChanged(null);
    }

    // --- Listeners ---

    /**
     * Adds or replaces the listener under key. It is called on the main thread with a message
     * (an error from login) or null.
     */
    public void addOnAuthChanged(int key, IRunnableWith<String> callback) {
        synchronized (listeners) {
            listeners.put(key, callback);
        }
    }

    public void removeOnAuthChanged(int key) {
        synchronized (listeners) {
            listeners.remove(key);
        }
    }

    private void notifyAuthChanged(final String message) {
        // Posting keeps the callbacks on the main thread even when this is called from login's
        // worker thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<IRunnableWith<String>> callbacks;
                synchronized (listeners) {
                    // Copying the listeners under the lock lets a callback add or remove listeners
                    // while the loop runs, without a ConcurrentModificationException.
                    callbacks = new ArrayList<>(listeners.values());
                }
                for (IRunnableWith<String> callback : callbacks) {
                    callback.run(message);
                }
            }
        });
    }

    // --- Store ---

    /**
     * The number of the store's SKUs for sale, indexed by the storeSubscription methods.
     */
    public int numberActiveStoreSubscriptions() {
        return activeStoreSkus.size();
    }

    public String storeSubscriptionId(int index) {
        // index must be below numberActiveStoreSubscriptions, or get throws
        // IndexOutOfBoundsException.
        return activeStoreSkus.get(index);
    }

    public String storeSubscriptionTitle(int index) {
        // These methods dereference store. The active list is filled only when a store is set, so
        // an index valid for that list guarantees a store.
        return store.title(activeStoreSkus.get(index));
    }

    public String storeSubscriptionDescription(int index) {
        return store.description(activeStoreSkus.get(index));
    }

    public void storeSubscribe(Activity activity, int index) {
        store.subscribe(activity, activeStoreSkus.get(index));
    }

    /**
     * Substitutions for a localised string that is wholly {{code}}. The code is words separated
     * by spaces; a word &lt;kind&gt;_&lt;sku&gt; is replaced by a value of the store's product
     * sku, and any other word is kept. The kinds:
     * <ul>
     * <li>price_&lt;sku&gt;: the localised price, e.g. "£4.99";</li>
     * <li>duration_&lt;sku&gt;: the billing period as a length (plurals duration_*);</li>
     * <li>cycle_&lt;sku&gt;: the billing period as a cycle (plurals cycle_*);</li>
     * <li>trial_&lt;sku&gt;: the free trial as a length (plurals duration_*).</li>
     * </ul>
     * So "{{Subscribe for price_monthly cycle_monthly}}" could read "Subscribe for £4.99 every
     * month". Periods come from Google Play's product details only. If any value is missing (no
     * store, product not loaded, no such period) the answer is null and the braces stay.
     */
    public ICallableWith<String, String> productPricingSubstitutions() {
        return new ICallableWith<String, String>() {
            @Override
            public String call(String code) {
                // The -1 limit keeps the empty words from double spaces, so the join below
                // restores the exact spacing; for example, "price_m  x" splits into "price_m", ""
                // and "x".
                String[] words = code.split(" ", -1);
                for (int i = 0; i < words.length; i++) {
                    words[i] = pricingWord(words[i]);
                    // One missing value makes the whole substitution null rather than a partial
                    // string.
                    if (words[i] == null)
                        return null;
                }
                return TextUtils.join(" ", words);
            }
        };
    }

    private String pricingWord(String word) {
        // Splits at the first underscore, so "price_annual_uk" reads as kind price with sku
        // "annual_uk". A word with no underscore, or an unknown kind such as "per_month", is kept
        // as it is.
        int split = word.indexOf('_');
        if (split < 0)
            return word;

        String sku = word.substring(split + 1);
        Period period;
        switch (word.substring(0, split)) {
            case "price":
                return store != null ? store.price(sku) : null;
            case "duration":
                period = googlePeriod(sku, false);
                return period != null ? StringUtils.durationStringFromPeriod(period) : null;
            case "cycle":
                // Cycle and duration read the same billing period and differ only in wording.
                period = googlePeriod(sku, false);
                return period != null ? StringUtils.cycleStringFromPeriod(period) : null;
            case "trial":
                period = googlePeriod(sku, true);
                return period != null ? StringUtils.durationStringFromPeriod(period) : null;
            default:
                return word;
        }
    }

    /**
     * The product's billing or free trial period, or null when it has none.
     */
    private Period googlePeriod(String sku, boolean trial) {
        SkuDetails details = googleStore != null ? googleStore.availableSubscriptions.get(sku) : null;
        if (details == null)
            return null;

        // Period.ZERO is the fallback passed in. A zero or non-positive result fails isPositive
        // and gives null, so such a product yields null for its duration_, cycle_ or trial_ word.
        Period period = PeriodUtils.periodFromString(trial ? details.getFreeTrialPeriod() : details.getSubscriptionPeriod(), Period.ZERO);
        return PeriodUtils.isPositive(period) ? period : null;
    }
}
