// Stand-in for the company's server, which can't be had here: a small working replacement with
// in-memory state, seeded from stubs/server/seed.json. HTTP serves the web-service methods and the
// Retrofit API; HTTPS (certificate stubs/server/stub-keystore.p12, password "changeit") serves the
// addresses that NetworkConnection reads from the sign-in reply.
// Run: mvn -q test-compile exec:java  (ports 8080 and 8443, or the two given as arguments)
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StubServer {
    static final Gson GSON = new Gson();
    private final HttpServer http;
    private final HttpsServer https;
    public Store store;

    /** One request: its path below the root, its form or query parameters, and its JSON body. */
    public static class Request {
        public final String path;
        public final Map<String, String> params;
        public final JsonObject body;

        Request(String path, Map<String, String> params, JsonObject body) {
            this.path = path;
            this.params = params;
            this.body = body;
        }

        public String get(String name) {
            String value = params.get(name);
            if (value == null && body != null && body.has(name) && !body.get(name).isJsonNull()) value = body.get(name).getAsString();
            return value == null ? "" : value;
        }
    }

    public StubServer(int httpPort, int httpsPort) throws Exception {
        store = new Store(root());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        http.setExecutor(Executors.newCachedThreadPool());
        https.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::handle);
        https.createContext("/", this::handle);
        http.start();
        https.start();
        store.httpsBase = "https://localhost:" + https.getAddress().getPort() + "/";
        store.httpBase = httpUrl();
    }

    /** Starts again from the seed data. */
    public void reset() throws IOException {
        Store fresh = new Store(root());
        fresh.httpBase = store.httpBase;
        fresh.httpsBase = store.httpsBase;
        store = fresh;
    }

    /** The address the app's "garsaren.server" setting takes. */
    public String httpUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    static String root() {
        return Files.exists(Paths.get("stubs/server/seed.json")) ? "stubs/server/" : "../stubs/server/";
    }

    /** The context that trusts the stand-in's certificate; also the one its HTTPS side serves with. */
    public static SSLContext sslContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(root() + "stub-keystore.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        byte[] raw = readAll(exchange.getRequestBody());
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        JsonObject body = null;
        if (text.startsWith("{")) body = GSON.fromJson(text, JsonObject.class);
        else parse(text, params);
        Object reply;
        int status = 200;
        try {
            reply = store.answer(new Request(path, params, body));
        } catch (Store.NotFound e) {
            status = 404;
            reply = Map.of("response_code", "1", "response_message", "No such method: " + path);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            reply = Map.of("response_code", "1", "response_message", "Server error: " + e);
        }
        byte[] out = reply instanceof byte[] ? (byte[]) reply : GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "application/octet-stream" : "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** Parses a query or form; "&" pieces without "=" carry no parameter and are skipped. */
    static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String piece : query.split("&")) {
            int eq = piece.indexOf('=');
            if (eq >= 0) into.put(decode(piece.substring(0, eq)), decode(piece.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 8443);
        System.out.println("Server stand-in: " + server.httpUrl() + " and " + server.store.httpsBase);
        System.out.println("Start the app with -Dgarsaren.server=" + server.httpUrl());
    }
}
