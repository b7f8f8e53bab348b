// Stand-in for the app's content and sign-in servers, run on this machine; see the class comment.
package com.example.contentserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's content server (its live domain and config domain, both localhost here)
 * and its sign-in server, for runs on this machine. It serves the files of a folder over https,
 * with ETag and Last-Modified so that repeated requests get 304, and also:
 * - the configuration bundle zip, built at start from the bundle folder, at
 *   /bolt/config/&lt;config.json version&gt;/android/bundle.zip;
 * - the deep-link headers x-pugpig-edition and x-pugpig-page on a story page, and
 *   /search/item/&lt;feed id&gt;/&lt;story id&gt;.json, both looked up in the feeds of the timeline
 *   list that the bundle's config.json names;
 * - POST /auth/signin with form fields, checked against a users file.
 * The certificate is self-signed for localhost and made by keytool at start; trust() makes this
 * JVM's TLS clients accept it.
 */
public class ContentServer {
    private static final String SIGN_IN_PATH = "/auth/signin";
    private static final String PLATFORM = "android";
    private static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);

    private final File site;
    private final File bundle;
    private final File users;
    private final int port;
    private final String password = token();

    private HttpsServer server;
    private ExecutorService executor;
    private Path keyFolder;
    private Certificate certificate;
    private URI timelinesUrl;
    private String bundleZipPath;
    private byte[] bundleZip;

    /**
     * The project's own content, bundle and users, relative to the working directory, on port 443,
     * since the app's URLs carry no port.
     */
    public ContentServer() {
        this(new File("stubs/content/www"), new File("src/main/assets/bundle"), new File("stubs/content/users.json"), 443);
    }

    public ContentServer(File site, File bundle, File users, int port) {
        this.site = site;
        this.bundle = bundle;
        this.users = users;
        this.port = port;
    }

    public void start() throws Exception {
        JSONObject config = json(new File(bundle, "config.json"));
        timelinesUrl = URI.create(config.optString("timelines"));
        bundleZipPath = "/bolt/config/" + config.optInt("version") + "/" + PLATFORM + "/bundle.zip";
        bundleZip = zip(bundle);

        // The default providers, so that under Robolectric (Conscrypt first) the JDK's own TLS
        // engine, which fails to initialise there, is not used.
        KeyStore keys = makeKeyStore();
        certificate = keys.getCertificate("localhost");
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Makes this JVM trust the server's certificate (only it): sets the javax.net.ssl.trustStore
     * properties, which OkHttp clients built without their own socket factory read through the
     * default TrustManagerFactory, and the default SSLContext and HttpsURLConnection factory.
     * Call after start().
     * @return a trust manager that trusts the certificate
     */
    public X509TrustManager trust() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("localhost", certificate);
        File file = keyFolder.resolve("trust.p12").toFile();
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, password.toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", password);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trustManagers.getTrustManagers(), null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        return (X509TrustManager) trustManagers.getTrustManagers()[0];
    }

    //--- Requests

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            if (method.equals("POST") && path.equals(SIGN_IN_PATH)) {
                signIn(exchange);
            }
            else if (!method.equals("GET") && !method.equals("HEAD")) {
                exchange.sendResponseHeaders(405, -1);
            }
            else if (path.equals(bundleZipPath)) {
                send(exchange, bundleZip, "application/zip", 0);
            }
            else if (path.startsWith("/search/item/") && path.endsWith(".json")) {
                // /search/item/<feed id>/<story id>.json
                String[] ids = path.substring("/search/item/".length(), path.length() - ".json".length()).split("/");
                Object[] found = ids.length == 2 ? findStory(ids[0], ids[1], null) : null;
                if (found == null) {
                    exchange.sendResponseHeaders(404, -1);
                }
                else {
                    JSONObject answer = new JSONObject().put("stories", new JSONArray().put(found[1]));
                    send(exchange, answer.toString().getBytes(StandardCharsets.UTF_8), contentType(".json"), 0);
                }
            }
            else {
                sendFile(exchange, path);
            }
        }
        catch (IOException e) {
            throw e;
        }
        catch (Exception e) {
            throw new IOException(e);
        }
        finally {
            exchange.close();
        }
    }

    private void sendFile(HttpExchange exchange, String path) throws Exception {
        File file = new File(site, path).getCanonicalFile();
        if (!file.getPath().startsWith(site.getCanonicalPath() + File.separator) || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        if (path.endsWith(".html")) {
            Object[] found = findStory(null, null, path);
            if (found != null) {
                exchange.getResponseHeaders().set("x-pugpig-edition", (String) found[0]);
                exchange.getResponseHeaders().set("x-pugpig-page", ((JSONObject) found[1]).optString("id"));
            }
        }
        send(exchange, Files.readAllBytes(file.toPath()), contentType(file.getName()), file.lastModified());
    }

    /**
     * Answers 304 when If-None-Match names the body's ETag, or, without If-None-Match, when
     * If-Modified-Since is not before the file's time; otherwise the body.
     */
    private static void send(HttpExchange exchange, byte[] body, String type, long modified) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(body);
        String tag = "\"" + Long.toHexString(crc.getValue()) + "-" + body.length + "\"";

        Headers headers = exchange.getResponseHeaders();
        headers.set("Content-Type", type);
        headers.set("ETag", tag);
        // stale at once: the app shows its cached copy (offline too) and revalidates it
        headers.set("Cache-Control", "max-age=0");
        if (modified > 0) {
            headers.set("Last-Modified", HTTP_DATE.format(ZonedDateTime.ofInstant(Instant.ofEpochMilli(modified), ZoneOffset.UTC)));
        }

        String match = exchange.getRequestHeaders().getFirst("If-None-Match");
        String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
        boolean unchanged = match != null
                ? match.contains(tag) || match.trim().equals("*")
                : since != null && modified > 0 && !modifiedSince(since, modified);
        if (unchanged) {
            exchange.sendResponseHeaders(304, -1);
        }
        else if (exchange.getRequestMethod().equals("HEAD") || body.length == 0) {
            exchange.sendResponseHeaders(200, -1);
        }
        else {
            // files go with their length; answers it builds (bundle zip, search) are streamed in
            // chunks
            exchange.sendResponseHeaders(200, modified > 0 ? body.length : 0);
            exchange.getResponseBody().write(body);
        }
    }

    private static boolean modifiedSince(String since, long modified) {
        try {
            return modified / 1000 > ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond();
        }
        catch (Exception e) {
            return true;
        }
    }

    /**
     * Form fields are checked against the users file, read on every request: a user matches when
     * all its params equal the posted values.
     */
    private void signIn(HttpExchange exchange) throws Exception {
        Map<String, String> posted = new HashMap<>();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : form.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                posted.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }

        JSONArray list = new JSONArray(new String(Files.readAllBytes(users.toPath()), StandardCharsets.UTF_8));
        for (int i = 0; i < list.length(); i++) {
            JSONObject user = list.getJSONObject(i);
            JSONObject params = user.getJSONObject("params");
            boolean matches = params.length() > 0;
            for (Iterator<String> names = params.keys(); names.hasNext(); ) {
                String name = names.next();
                matches &= params.getString(name).equals(posted.get(name));
            }
            if (matches) {
                JSONObject userInfo = user.optJSONObject("user_info");
                JSONObject answer = new JSONObject()
                        .put("token", token())
                        .put("active", user.optBoolean("active"))
                        .put("message", user.optString("message"))
                        .put("user_info", userInfo != null ? userInfo : new JSONObject());
                sendJson(exchange, 200, answer);
                return;
            }
        }
        sendJson(exchange, 401, new JSONObject().put("error", "The email or password is not recognised."));
    }

    private static void sendJson(HttpExchange exchange, int status, JSONObject answer) throws IOException {
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType(".json"));
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    //--- Content

    /**
     * Looks through the feeds of the timeline list for the story with the given id in the given
     * feed, or, when storyId is null, for the story whose url is the given path in any feed.
     * @return {feed id, story} or null
     */
    private Object[] findStory(String feedId, String storyId, String pagePath) throws Exception {
        JSONArray feeds = json(new File(site, timelinesUrl.getPath())).optJSONArray("timelines");
        for (int i = 0; feeds != null && i < feeds.length(); i++) {
            JSONObject feed = feeds.getJSONObject(i);
            if (feedId != null && !feedId.equals(feed.optString("id"))) {
                continue;
            }
            URI feedUrl = timelinesUrl.resolve(feed.getString("feed"));
            JSONArray stories = json(new File(site, feedUrl.getPath())).optJSONArray("stories");
            for (int j = 0; stories != null && j < stories.length(); j++) {
                JSONObject story = stories.getJSONObject(j);
                boolean found = storyId != null
                        ? storyId.equals(story.optString("id"))
                        : pagePath.equals(feedUrl.resolve(story.optString("url")).getPath());
                if (found) {
                    return new Object[] { feed.getString("id"), story };
                }
            }
        }
        return null;
    }

    private static JSONObject json(File file) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private static String contentType(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        switch (extension) {
            case "html": return "text/html; charset=utf-8";
            case "json": return "application/json; charset=utf-8";
            case "css": return "text/css; charset=utf-8";
            case "js": return "application/javascript; charset=utf-8";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "zip": return "application/zip";
            default: return "application/octet-stream";
        }
    }

    /**
     * Zips the bundle folder with entry names starting "bundle/", as the app unzips them.
     */
    private static byte[] zip(File folder) throws IOException {
        Path root = folder.toPath();
        List<Path> paths;
        try (Stream<Path> walk = Files.walk(root)) {
            paths = walk.sorted().collect(Collectors.toList());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path path : paths) {
                String name = "bundle/" + root.relativize(path).toString().replace(File.separatorChar, '/');
                boolean folderEntry = Files.isDirectory(path);
                if (folderEntry && !name.endsWith("/")) {
                    name += "/";
                }
                zip.putNextEntry(new ZipEntry(name));
                if (!folderEntry) {
                    Files.copy(path, zip);
                }
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    //--- Certificate

    private KeyStore makeKeyStore() throws Exception {
        keyFolder = Files.createTempDirectory("content-server");
        keyFolder.toFile().deleteOnExit();
        File file = keyFolder.resolve("server.p12").toFile();
        file.deleteOnExit();
        keyFolder.resolve("trust.p12").toFile().deleteOnExit();

        Process keytool = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=localhost", "-ext", "san=dns:localhost,ip:127.0.0.1",
                "-keystore", file.getPath(), "-storetype", "PKCS12",
                "-storepass", password, "-keypass", password)
                .redirectErrorStream(true)
                .start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, password.toCharArray());
        }
        return keys;
    }

    private static String token() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
