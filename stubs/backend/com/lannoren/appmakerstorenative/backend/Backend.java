/*
 * Stand-in for the builder's backend (LannorenApi on platform.example and builder.example, the push
 * registration on apps.example) and for the other servers the app calls (api.twitter.com,
 * *.googleapis.com, the image and feed hosts named in its content). One local server per JVM, reached
 * through the JVM's proxy settings, so no URL in the app changes. Every answer is computed from
 * backend-data.json and from what the app posted (kept in memory); see Endpoints for who serves what.
 */
package com.lannoren.appmakerstorenative.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class Backend {

    /** Hosts served over https besides those found in the data file. */
    private static final String[] HTTPS_HOSTS = {"platform.example", "builder.example", "apps.example",
            "api.twitter.com", "www.googleapis.com", "*.googleapis.com", "maps.googleapis.com", "twitter.com"};
    private static final String DATA_FILE = "/backend-data.json";
    private static final String PASSWORD = "standin";
    /** The keystores are made once per JVM and kept in these properties, so every Robolectric sandbox trusts the same certificate. */
    private static final String KEYSTORE_PROPERTY = "backend.standin.keystore";
    private static final String TRUSTSTORE_PROPERTY = "backend.standin.truststore";

    private static int proxyPort;
    private static SSLContext clientContext;
    private static JsonObject data;
    private static final List<Call> received = new ArrayList<>();

    private Backend() {
    }

    /**
     * Starts the stand-in once (servers, proxy, certificate) and points this JVM at it: the proxy
     * properties and the default trust are set again on every call, so call it in each test's setup.
     */
    public static synchronized int start() {
        try {
            if (proxyPort == 0) {
                reset();
                File keyStore = makeKeyStores();
                String provider = Security.getProvider("Conscrypt") != null ? "Conscrypt" : null;
                clientContext = context(provider, null, loadStore(new File(System.getProperty(TRUSTSTORE_PROPERTY))));
                SSLContext serverContext = context(provider, loadStore(keyStore), loadStore(new File(System.getProperty(TRUSTSTORE_PROPERTY))));

                HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(serverContext));
                for (HttpServer server : new HttpServer[]{http, https}) {
                    server.createContext("/", Backend::handle);
                    server.setExecutor(Executors.newCachedThreadPool(Backend::daemon));
                    server.start();
                }
                proxyPort = startProxy(http.getAddress().getPort(), https.getAddress().getPort());
            }
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(proxyPort));
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(proxyPort));
            SSLContext.setDefault(clientContext);
            HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
            return proxyPort;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
    }

    /** Reloads the data file and forgets every request received: each test starts from the sample app. */
    public static synchronized void reset() {
        try (InputStream in = Backend.class.getResourceAsStream(DATA_FILE)) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        received.clear();
    }

    /** The live data (the data file as changed by the app's posts and by tests); lock on Backend.class to change it. */
    public static synchronized JsonObject data() {
        return data;
    }

    /** The gadget with this id in the data, or null. */
    public static synchronized JsonObject gadget(long id) {
        for (JsonElement gadget : data.getAsJsonArray("gadgets")) {
            if (gadget.getAsJsonObject().get("id").getAsLong() == id) return gadget.getAsJsonObject();
        }
        return null;
    }

    /** The first gadget with this key in the data, or null. */
    public static synchronized JsonObject gadget(String key) {
        for (JsonElement gadget : data.getAsJsonArray("gadgets")) {
            if (key.equals(gadget.getAsJsonObject().get("key").getAsString())) return gadget.getAsJsonObject();
        }
        return null;
    }

    /** Marks a gadget changed on the backend (a later updated_at), as the builder does when it is edited. */
    public static synchronized void touchGadget(long id) {
        JsonObject gadget = gadget(id);
        gadget.addProperty("updated_at", gadget.get("updated_at").getAsLong() + 1);
    }

    /** Removes a gadget from the app on the backend. */
    public static synchronized void removeGadget(long id) {
        data.getAsJsonArray("gadgets").remove(gadget(id));
    }

    /** Every request received since the last reset, oldest first. */
    public static synchronized List<Call> received() {
        return new ArrayList<>(received);
    }

    /** The last request received with this method whose path contains pathPart, or null. */
    public static synchronized Call lastReceived(String method, String pathPart) {
        for (int i = received.size() - 1; i >= 0; i--) {
            Call call = received.get(i);
            if (call.method().equals(method) && call.path().contains(pathPart)) return call;
        }
        return null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange);
        try {
            synchronized (Backend.class) {
                received.add(call);
                for (Endpoint endpoint : Endpoints.ALL) {
                    if (call.answered() || endpoint.handle(call)) break;
                }
                if (!call.answered()) call.error(404, "No such resource: " + call.host() + call.path());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!call.answered()) call.error(500, e.toString());
        } finally {
            exchange.close();
        }
    }

    // ---- TLS: one self-signed certificate for every https host the app calls ----

    private static File makeKeyStores() throws Exception {
        String made = System.getProperty(KEYSTORE_PROPERTY);
        if (made != null && new File(made).exists()) return new File(made);
        File dir = Files.createTempDirectory("backend-standin").toFile();
        dir.deleteOnExit();
        File keyStore = new File(dir, "server.p12");
        StringBuilder san = new StringBuilder("SAN=dns:localhost");
        for (String host : httpsHosts()) san.append(",dns:").append(host);
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "30", "-dname", "CN=backend stand-in", "-ext", san.toString(),
                "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) throw new IOException("keytool failed: " + output);

        // A trust store holding just that certificate, also as the JVM default for code that builds
        // its own TLS setup with the default trust (read once, so set before any TLS use).
        Certificate certificate = loadStore(keyStore).getCertificate("standin");
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("standin", certificate);
        File trustStore = new File(dir, "trust.p12");
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trust.store(out, PASSWORD.toCharArray());
        }
        keyStore.deleteOnExit();
        trustStore.deleteOnExit();
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty(TRUSTSTORE_PROPERTY, trustStore.getPath());
        System.setProperty(KEYSTORE_PROPERTY, keyStore.getPath());
        return keyStore;
    }

    /** The fixed hosts plus every https host named in the data file (image and feed URLs). */
    private static Set<String> httpsHosts() {
        Set<String> hosts = new TreeSet<>();
        Collections.addAll(hosts, HTTPS_HOSTS);
        Matcher matcher = Pattern.compile("https://([A-Za-z0-9.-]+)").matcher(data.toString());
        while (matcher.find()) hosts.add(matcher.group(1).toLowerCase());
        return hosts;
    }

    private static KeyStore loadStore(File file) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, PASSWORD.toCharArray());
        }
        return store;
    }

    private static SSLContext context(String provider, KeyStore keys, KeyStore trust) throws Exception {
        TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustFactory.init(trust);
        KeyManagerFactory keyFactory = null;
        if (keys != null) {
            keyFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyFactory.init(keys, PASSWORD.toCharArray());
        }
        SSLContext context = provider != null ? SSLContext.getInstance("TLS", provider) : SSLContext.getInstance("TLS");
        context.init(keyFactory != null ? keyFactory.getKeyManagers() : null, trustFactory.getTrustManagers(), null);
        return context;
    }

    // ---- the proxy: CONNECT goes to the https server, plain requests to the http server ----

    private static int startProxy(int httpPort, int httpsPort) throws IOException {
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) {
                try {
                    Socket client = server.accept();
                    daemon(() -> proxy(client, httpPort, httpsPort)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
        return server.getLocalPort();
    }

    private static void proxy(Socket client, int httpPort, int httpsPort) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                head.write(b);
                byte[] h = head.toByteArray();
                int n = h.length;
                if (n >= 4 && h[n - 4] == '\r' && h[n - 3] == '\n' && h[n - 2] == '\r' && h[n - 1] == '\n') break;
            }
            if (b == -1) {
                client.close();
                return;
            }
            boolean connect = head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ");
            Socket server = new Socket(InetAddress.getLoopbackAddress(), connect ? httpsPort : httpPort);
            if (connect) {
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                client.getOutputStream().flush();
            } else {
                server.getOutputStream().write(head.toByteArray());
            }
            Thread back = daemon(() -> pipe(server, client));
            back.start();
            pipe(client, server);
            back.join();
            server.close();
            client.close();
        } catch (IOException | InterruptedException e) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        byte[] buffer = new byte[16384];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            try {
                from.close();
                to.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static Thread daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "backend-standin");
        thread.setDaemon(true);
        return thread;
    }

    /** The data's array with this name, made empty when missing (for what the app posts). */
    public static synchronized JsonArray list(String name) {
        if (!data.has(name)) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }
}
