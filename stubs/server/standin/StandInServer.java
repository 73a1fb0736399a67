/*
 * Stand-in for the app's own servers (not the real ones): one small HTTP server on 127.0.0.1:80.
 * (-Dstandin.ip picks another loopback address.) The app's fixed host names reach it through the JVM's hosts file (stubs/server/hosts, given as
 * -Djdk.net.hosts.file), so the code's URLs stay as they are. Each part of the app adds its
 * endpoints as one Part class in this folder and one line in PARTS; a part answers from what it
 * stores of the requests it receives.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInServer {
    /** One part's endpoints: answers a request and returns true, or returns false to pass it on. */
    public interface Part {
        boolean handle(Request request) throws IOException;
    }

    /** A received request and the means to answer it. */
    public static final class Request {
        public final String host;
        public final String path;
        public final String method;
        public final Map<String, String> query;
        public final byte[] body;
        /** The exchange itself, for headers and streamed answers. */
        public final HttpExchange exchange;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            String h = exchange.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "");
            path = exchange.getRequestURI().getPath();
            method = exchange.getRequestMethod();
            query = parseForm(exchange.getRequestURI().getRawQuery());
            body = readAll(exchange.getRequestBody());
        }

        /** The url-encoded form fields of the body. */
        public Map<String, String> form() {
            return parseForm(new String(body, StandardCharsets.UTF_8));
        }

        public void reply(int status, String contentType, byte[] data) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }

        public void reply(String contentType, String text) throws IOException {
            reply(200, contentType, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final List<Part> PARTS = List.of(new Part[] {
            new HotWordServer(),
            new MapServer(),
            new RecommendServer(),
            new CoreServer(),
            new StatsServer(),
            new PortalServer(),
            new AppWallServer(),
    });

    private static HttpServer server;

    private StandInServer() {
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(System.getProperty("standin.ip", "127.0.0.1"), 80), 0);
        server.createContext("/", StandInServer::dispatch);
        server.start();
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange);
            for (Part part : PARTS) {
                if (part.handle(request)) {
                    return;
                }
            }
            request.reply(404, "text/plain", new byte[0]);
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    public static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
