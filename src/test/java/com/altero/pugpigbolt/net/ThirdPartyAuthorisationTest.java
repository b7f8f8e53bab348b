/*
 * Exercises ThirdPartyAuthorisation over HTTPS against a ContentServer that each test starts on a
 * free port, with an OkHttpClient that trusts that server. Sign-in state is kept in the shared
 * preferences named test. A second provider built over the same preferences therefore sees the
 * first one's sign-in until signOut clears it. The server is stopped after every test.
 */
package com.altero.pugpigbolt.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * The sign-in protocol against the sign-in part of the content server stand-in, on a free port,
 * with its users file (stubs/content/users.json).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ThirdPartyAuthorisationTest {

    private ContentServer server;
    private String base;
    private OkHttpClient client;
    private SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        int port;
        // Binding to port 0 lets the system choose a free port, which is read and then released
        // for the server to use.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new ContentServer(new File("stubs/content/www"), new File("src/main/assets/bundle"), new File("stubs/content/users.json"), port);
        server.start();
        // trust returns the trust manager for the server's certificate; the TLS context and the
        // client both use it, so HTTPS calls to localhost succeed.
        X509TrustManager trustManager = server.trust();
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, new TrustManager[]{trustManager}, null);
        client = new OkHttpClient.Builder().sslSocketFactory(tls.getSocketFactory(), trustManager).build();
        base = "https://localhost:" + port;
        // The same preferences back every provider built in a test, which the restore and sign-out
        // checks rely on.
        preferences = RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ThirdPartyAuthorisation provider(String path) throws Exception {
        // Each provider is named reader and sends its sign-in to base plus the given path.
        return new ThirdPartyAuthorisation("reader", new URL(base + path), preferences, client);
    }

    private static Map<String, String> form(String email, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        return params;
    }

    @Test
    public void signInIsKeptUntilSignOut() throws Exception {
        ThirdPartyAuthorisation provider = provider("/auth/signin");
        assertEquals("The email or password is not recognised.", provider.signIn(form("reader@example.com", "wrong")));
        assertFalse(provider.isSignedIn());

        // signIn returns null on success; the lapsed user signs in but is not active.
        assertNull(provider.signIn(form("lapsed@example.com", "secret")));
        assertTrue(provider.isSignedIn());
        assertFalse(provider.isActive());
        assertEquals("Your subscription has ended.", provider.subscriptionMessage());

        // a new start restores it
        ThirdPartyAuthorisation restored = provider("/auth/signin");
        assertTrue(restored.isSignedIn());
        assertEquals("Larry Lapsed", restored.userInfo().get("name"));

        restored.signOut();
        assertFalse(restored.isSignedIn());
        assertNull(restored.userInfo());
        // A provider created after sign-out finds nothing stored.
        assertFalse(provider("/auth/signin").isSignedIn());
    }

    @Test
    public void otherFailuresGiveAMessage() throws Exception {
        // The server answers this unhandled path with 405, and the returned message carries that
        // status code.
        assertEquals("Sign-in failed (405)", provider("/auth/elsewhere").signIn(form("reader@example.com", "secret")));
    }
}
