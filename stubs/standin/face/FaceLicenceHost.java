/*
 * Stand-in for the face-verification service's licence host (which can't be had here): an HTTP
 * server on this machine where the liveness SDK asks for its engine's licence and configuration
 * (get_license_and_config). Being a licence server, it always refuses (403), so the engine's
 * licence check stays in force. It keeps the biz token of each request it refused. The app is
 * pointed at it by its "debug_face" setting (see point), as the debug-host setting points it at
 * the platform stand-in.
 */
package standin.face;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import standin.platform.DebugHost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FaceLicenceHost {
    private final HttpServer http;
    private final List<String> refused = new CopyOnWriteArrayList<>();

    private FaceLicenceHost(HttpServer http) {
        this.http = http;
    }

    /** Starts on a free port of the loopback address. */
    public static FaceLicenceHost start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final FaceLicenceHost host = new FaceLicenceHost(http);
        http.createContext("/", exchange -> {
            try {
                host.refused.add(field(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), "biz_token"));
                byte[] answer = "{\"error\":\"LICENSE_DENIED\"}".getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(403, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            } finally {
                exchange.close();
            }
        });
        http.start();
        return host;
    }

    /** Writes the app's face-service setting (the "debug_face" entry of its disk cache) to this host. */
    public void point(Context context) throws IOException {
        DebugHost.write(context, "debug_face", http.getAddress().getAddress().getHostAddress(), http.getAddress().getPort());
    }

    /** The biz tokens of the licence requests refused so far, oldest first. */
    public List<String> refused() {
        return refused;
    }

    private static String field(String form, String name) throws IOException {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return "";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
