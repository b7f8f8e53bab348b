/*
 * Wraps a platform SSLSocketFactory so that every socket it creates also has TLS 1.2 enabled, for
 * use with an HTTP client on older devices. createInstance builds the wrapped factory from a TLS
 * SSLContext and the caller's trust managers, and getDefaultTrustManager supplies the system one.
 * Each createSocket overload delegates and then passes the result through enableTLS12.
 * Cipher-suite queries are delegated unchanged.
 */
package com.altero.pugpigbolt.net.security;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS socket factory for devices without an updated security provider: every socket it makes has
 * TLS 1.2 enabled as well as the protocols the platform enables by default (older Android
 * releases support TLS 1.2 but leave it off).
 */
public class DeprecatedTLSSocketFactory extends SSLSocketFactory {

    /**
     * The standard JSSE protocol name that SSLSocket.setEnabledProtocols accepts.
     */
    private static final String TLS_1_2 = "TLSv1.2";

    /**
     * Does the actual socket creation and handshake setup; this class only adjusts protocols
     * afterwards.
     */
    private final SSLSocketFactory delegate;

    /**
     * Private, so instances exist only through createInstance, which always supplies a delegate.
     */
    private DeprecatedTLSSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    /**
     * A factory over a TLS SSLContext that trusts what the given trust managers trust. Null if the
     * context cannot be built.
     */
    public static SSLSocketFactory createInstance(TrustManager[] trustManagers) {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // A null key manager array means no client certificate is offered. A null SecureRandom
            // lets the platform pick its default source.
            context.init(null, trustManagers, null);
            return new DeprecatedTLSSocketFactory(context.getSocketFactory());
        } catch (GeneralSecurityException e) {
            // Callers must handle null, since a missing TLS provider or a rejected trust manager
            // array yields no factory.
            return null;
        }
    }

    /**
     * The platform's default X509TrustManager (the system CA store).
     */
    public static X509TrustManager getDefaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The KeyStore cast picks the init(KeyStore) overload. A null keystore makes the
            // factory use the system default CA store.
            factory.init((KeyStore) null);
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
            // Thrown when the factory offers no X509 manager. Both failure paths throw the
            // unchecked IllegalStateException, so callers are not forced to catch anything.
            throw new IllegalStateException("No default X509TrustManager");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("No default X509TrustManager", e);
        }
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Cipher suites are not changed; only the protocol list differs from the delegate.
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // This overload layers TLS over an existing socket, such as one already connected through
        // a proxy. It gets the same protocol change as the others.
        return enableTLS12(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTLS12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTLS12(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLS12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLS12(delegate.createSocket(address, port, localAddress, localPort));
    }

    private static Socket enableTLS12(Socket socket) {
        // A socket that is not an SSLSocket is returned untouched.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            // A LinkedHashSet keeps the platform's protocol order and ignores the add when TLS 1.2
            // is already enabled. For example, ["TLSv1", "TLSv1.1"] becomes ["TLSv1", "TLSv1.1",
            // "TLSv1.2"].
            Set<String> protocols = new LinkedHashSet<>(Arrays.asList(sslSocket.getEnabledProtocols()));
            protocols.add(TLS_1_2);
            // setEnabledProtocols throws IllegalArgumentException if the provider does not support
            // a listed protocol.
            sslSocket.setEnabledProtocols(protocols.toArray(new String[0]));
        }
        return socket;
    }
}
