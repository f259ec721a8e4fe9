package com.zenrera.hdearth.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in, on this machine, for the app's backend (ApiManager/Retrofit: Backend) and for the outside web
 * servers the app calls by fixed URLs (Outside). Not the real services: it answers from the JSON files in
 * data/ (class path), from what earlier requests stored, and from values computed from the request.
 * HTTPS on 127.0.0.1:stub.httpsPort (443) with the certificate setup.sh makes, and HTTP on :stub.httpPort (80),
 * which is also the proxy for plain-http URLs. The hosts file from setup.sh sends every host the app names here;
 * a request is routed by its Host header. Any other image path gets a plain one-colour PNG, any .html a plain page.
 * Run alone: stub.sh start|stop; in the tests' JVM: StubServerListener.
 */
public final class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final Backend backend = new Backend();
    final Outside outside;
    private final List<HttpServer> servers = new ArrayList<>();

    private StubServer() {
        outside = new Outside(backend.disabledTokens);
    }

    /** Starts HTTPS and HTTP. */
    public static StubServer start(Path keystore, int httpsPort, int httpPort) throws Exception {
        System.setProperty("java.awt.headless", "true");
        StubServer stub = new StubServer();
        try {
            char[] pass = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(keystore)) {
                ks.load(in, pass);
            }
            // The JDK's own provider by name: Robolectric puts Conscrypt first in the JVM-wide list.
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            // Initialises the JDK's TLS classes now, before Robolectric installs Conscrypt (NETWORK.md).
            ssl.createSSLEngine();
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            stub.servers.add(s);
            stub.servers.add(HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50));
        } catch (IOException e) {
            stub.stop();
            throw e;
        }
        for (HttpServer srv : stub.servers) {
            srv.createContext("/", stub::handle);
            srv.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub");
                t.setDaemon(true);
                return t;
            }));
            srv.start();
        }
        return stub;
    }

    public void stop() {
        for (HttpServer srv : servers) {
            srv.stop(0);
        }
    }

    private void handle(HttpExchange ex) {
        try (ex) {
            Reply rep;
            String what = ex.getRequestMethod() + " " + ex.getRequestURI();
            try {
                Req r = new Req(ex);
                what = r.method + " " + r.host + r.path;
                rep = outside.handle(r);
                String p = r.path.toLowerCase();
                if (rep == null && p.matches(".*\\.(png|jpe?g|webp|gif)$")) {
                    rep = Reply.png(r.host + r.path);
                } else if (rep == null && p.endsWith(".html")) {
                    rep = Reply.html(r.host + r.path, "Stand-in page (stubs/server).");
                } else if (rep == null) {
                    rep = backend.handle(r);
                }
            } catch (Exception e) { // a request it can't read
                e.printStackTrace();
                rep = Reply.json(400, obj("code", 400, "msg", String.valueOf(e)));
            }
            ex.getResponseHeaders().set("Content-Type", rep.type);
            ex.sendResponseHeaders(rep.status, rep.body.length);
            ex.getResponseBody().write(rep.body);
            System.out.println("stub: " + what + " -> " + rep.status);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** A data file of data/ as JSON. */
    static JsonElement data(String name) {
        try (InputStream in = StubServer.class.getResourceAsStream("/data/" + name)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(name, e);
        }
    }

    /** A JSON object from key, value pairs. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    /** One request: host without port, path, query and body parameters, the token header, the caller's address. */
    static final class Req {
        final String method, host, path, body, token, remote;
        final Map<String, String> params = new HashMap<>();
        JsonObject json;

        Req(HttpExchange ex) throws IOException {
            URI uri = ex.getRequestURI();
            method = ex.getRequestMethod();
            String h = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host"));
            host = h.replaceFirst(":\\d+$", "");
            path = uri.getRawPath();
            token = ex.getRequestHeaders().getFirst("token");
            remote = ex.getRemoteAddress().getAddress().getHostAddress();
            body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            parse(uri.getRawQuery());
            if (body.trim().startsWith("{")) {
                json = JsonParser.parseString(body).getAsJsonObject();
            } else {
                parse(body);
            }
        }

        private void parse(String q) {
            if (q == null || q.isEmpty()) {
                return;
            }
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    params.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }

        /** A query, form or JSON body parameter; "" when absent. */
        String param(String name) {
            if (params.containsKey(name)) {
                return params.get(name);
            }
            JsonElement e = json == null ? null : json.get(name);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        double num(String name, double def) {
            try {
                return Double.parseDouble(param(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, JsonElement e) {
            return new Reply(status, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(String type, String s) {
            return new Reply(200, type + "; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(String title, String text) {
            return text("text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                    + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>");
        }

        /** A 64x64 PNG of one colour, the colour taken from the name so that different images differ. */
        static Reply png(String name) throws IOException {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xFFFF) / 65536f, 0.5f, 0.85f);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return new Reply(200, "image/png", out.toByteArray());
        }
    }

    /** Runs the stand-in alone: [keystore] ports from stub.httpsPort / stub.httpPort. */
    public static void main(String[] a) throws Exception {
        start(Path.of(a.length > 0 ? a[0] : "target/net/server.p12"), Integer.getInteger("stub.httpsPort", 443),
                Integer.getInteger("stub.httpPort", 80));
        System.out.println("stub ready");
        Thread.currentThread().join(); // daemon server threads: keep main alive until killed
    }
}
