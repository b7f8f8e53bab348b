/*
 * Holds an optional TLS socket factory and trust manager for network clients. These are built only
 * when setSecurityProviderInstalled(false) is called, and stay null otherwise. After either
 * result, a SecurityChecked local broadcast signals that the check is done, so getters read before
 * it return null.
 */
package com.altero.pugpigbolt.net.security;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.altero.pugpigbolt.android.AppBroadcastReceiver;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class Security {
    private final LocalBroadcastManager localBroadcastManager;

    /**
     * Null means callers should use their default factory, which includes after a true result.
     */
    private SSLSocketFactory sslSocketFactory = null;
    
    private X509TrustManager trustManager = null;

    public Security(LocalBroadcastManager localBroadcastManager) {
        this.localBroadcastManager = localBroadcastManager;
    }

    public void setSecurityProviderInstalled(boolean securityProviderInstalled) {
        // Without an installed security provider, fall back to a custom TLS socket factory
        if (!securityProviderInstalled) {
            trustManager = DeprecatedTLSSocketFactory.getDefaultTrustManager();
            // Built from the same trust manager that getTrustManager returns, so clients needing
            // both get a matching pair.
            sslSocketFactory = DeprecatedTLSSocketFactory.createInstance(new TrustManager[]{trustManager});
        }

        // A null manager only skips the broadcast, and the fields are still set.
        if (localBroadcastManager != null) {
            AppBroadcastReceiver.sendBroadcast(localBroadcastManager, AppBroadcastReceiver.Action.SecurityChecked, null);
        }
    }

    public SSLSocketFactory getSslSocketFactory() {
        return sslSocketFactory;
    }

    public X509TrustManager getTrustManager() {
        return trustManager;
    }
}
