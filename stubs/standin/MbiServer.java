/*
 * Checks the query string's signature before reading the body, then splits the body on newlines,
 * skipping blank lines, and parses each row. The reply goes out before the rows are printed and
 * added to BATCHES and ROWS, so a client can get its answer before the rows appear there. A
 * missing or non-numeric num, or a line that isn't a JSON object, ends in 400 with nothing kept.
 * stop clears neither ROWS nor BATCHES.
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
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK maker's MBI event collection server, on 127.0.0.1:18083 (the config's
 * MBI.url). It takes POST /log?pid=..&tag=..&timestamp=..&signature=..&num=.. with the events as
 * text, one JSON row a line, checks the signature (md5 of "pid:tag:key:timestamp", the key being
 * the one it issued for the tag), keeps each row in ROWS and each upload's size in BATCHES, and
 * answers {"code":0}. An unknown tag or a bad signature is refused (403); a body that doesn't hold
 * num JSON rows is refused too (400).
 */
public final class MbiServer {

    public static final int PORT = 18083;

    /** The key the server issued to each app, by tag. */
    private static final Map<String, String> KEYS = Map.of("dravorio.client.bi", "local-mbi-key");
    public static final List<JSONObject> ROWS = new CopyOnWriteArrayList<>();
    public static final List<Integer> BATCHES = new CopyOnWriteArrayList<>();

    private static HttpServer server;

    private MbiServer() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/log", MbiServer::log);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void log(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String key = KEYS.get(String.valueOf(query.get("tag")));
            if (!"POST".equals(exchange.getRequestMethod()) || key == null || !md5(query.get("pid") + ":" + query.get("tag")
                    + ":" + key + ":" + query.get("timestamp")).equals(query.get("signature"))) {
                answer(exchange, 403, "{\"code\":403,\"msg\":\"bad signature\"}");
                return;
            }
            String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
            List<JSONObject> rows = new ArrayList<>();
            for (String line : body.split("\n")) {
                if (!line.trim().isEmpty()) {
                    rows.add(new JSONObject(line));
                }
            }
            if (rows.size() != Integer.parseInt(query.get("num"))) {
                answer(exchange, 400, "{\"code\":400,\"msg\":\"num\"}");
                return;
            }
            answer(exchange, 200, "{\"code\":0}");
            StringBuilder events = new StringBuilder();
            for (JSONObject row : rows) {
                events.append(events.length() == 0 ? "" : ", ").append(row.optString("event"));
            }
            System.out.println("  [mbi server] " + rows.size() + " rows: " + events);
            BATCHES.add(rows.size());
            ROWS.addAll(rows);
        } catch (JSONException | RuntimeException e) {
            answer(exchange, 400, "{\"code\":400,\"msg\":\"bad request\"}");
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
