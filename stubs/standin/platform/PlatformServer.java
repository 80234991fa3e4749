/*
 * Stand-in for the payment platform's server (which can't be had here): an HTTP server on this
 * machine that reads the app's requests (EPOSPROTOCOL XML posted to the platform's routes), answers
 * each route the app calls from what the request carries and what earlier requests stored, and
 * seals each answer the way the app opens it: an AES session key encrypted with the platform's
 * private RSA key (the app holds the certificate, assets/platform.crt), then the answer under it.
 * The app is pointed at it by its debug-host setting (see DebugHost).
 */
package standin.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talnevel.baselib.util.crypto.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class PlatformServer {
    /** The private half of the envelope key; the app's assets hold the certificate. */
    public static final String KEY_FILE = "stubs/standin/platform/platform.key";

    /** Answers one route. */
    public interface Endpoint {
        Reply handle(Request request);
    }

    private final HttpServer http;
    private final PrivateKey key;
    private final Map<String, Endpoint> routes = new ConcurrentHashMap<>();
    private final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());
    private final SecureRandom random = new SecureRandom();
    private final Store store = new Store();
    private volatile HttpHandler root;

    private PlatformServer(HttpServer http, PrivateKey key) {
        this.http = http;
        this.key = key;
    }

    /** Starts on a free port of the loopback address, with every area's routes. */
    public static PlatformServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final PlatformServer server = new PlatformServer(http, loadKey());
        http.createContext("/", exchange -> server.serve(exchange));
        http.start();
        Areas.registerAll(server);
        return server;
    }

    public String host() {
        return http.getAddress().getAddress().getHostAddress();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public Store store() {
        return store;
    }

    /** Routes are paths without the leading slash, as the app's API interface writes them. */
    public void on(String route, Endpoint endpoint) {
        routes.put(route, endpoint);
    }

    /** Serves the platform's web pages (GET) under a path prefix ("/": the root page), each made from its path. */
    public void pages(String prefix, java.util.function.Function<String, byte[]> page) {
        files(prefix, "text/html;charset=utf-8", page);
    }

    /** Serves files (GET) of one content type under a path prefix, each made from its path (null: not found). */
    public void files(String prefix, String type, java.util.function.Function<String, byte[]> file) {
        HttpHandler handler = exchange -> {
            byte[] bytes = file.apply(exchange.getRequestURI().getPath());
            if (bytes == null) {
                send(exchange, 404, "no page " + exchange.getRequestURI().getPath());
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        };
        if ("/".equals(prefix)) {
            root = handler;
        } else {
            http.createContext(prefix, handler);
        }
    }

    /** Every request received so far, oldest first. */
    public List<Request> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String route = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            if (route.isEmpty() && root != null) {
                root.handle(exchange);
                return;
            }
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
                headers.put(h.getKey().toLowerCase(), h.getValue().isEmpty() ? "" : h.getValue().get(0));
            }
            Request request = new Request(route, Xml.fields(new String(body, StandardCharsets.UTF_8)), headers, store);
            received.add(request);
            Endpoint endpoint = routes.get(route);
            if (endpoint == null) {
                send(exchange, 404, "no route " + route);
                return;
            }
            Reply reply;
            try {
                reply = endpoint.handle(request);
            } catch (RuntimeException e) {
                reply = Reply.fail("96", "系统错误: " + e.getMessage());
            }
            send(exchange, 200, seal(reply.toXml()));
        } finally {
            exchange.close();
        }
    }

    /** hex(RSA(private key, session key)) followed by hex(AES(session key, answer)). */
    String seal(String xml) {
        try {
            byte[] raw = new byte[16];
            random.nextBytes(raw);
            byte[] sessionKey = HexUtils.bytesToHex(raw).getBytes(StandardCharsets.US_ASCII);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, key);
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sessionKey, "AES"));
            return HexUtils.bytesToHex(rsa.doFinal(sessionKey)) + HexUtils.bytesToHex(aes.doFinal(xml.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static PrivateKey loadKey() throws IOException {
        String pem = new String(Files.readAllBytes(Paths.get(System.getProperty("standin.platform.key", KEY_FILE))),
                StandardCharsets.US_ASCII);
        String base64 = pem.replaceAll("(?s).*-----BEGIN [A-Z ]+-----|-----END [A-Z ]+-----.*", "").replaceAll("\\s", "");
        try {
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64)));
        } catch (Exception e) {
            throw new IOException("bad key in " + KEY_FILE, e);
        }
    }
}
