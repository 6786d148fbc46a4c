/*
 * The log handler checks the app_id and sign headers before parsing anything. It then tags each
 * event of the batch with the batch's channel and game and appends it to EVENTS. A batch that
 * isn't JSON or lacks an events array gets 400, and events added before a bad one stay.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the FPX log agent service that fpx_config.json's logAgent_url names, on
 * 127.0.0.1:18087. POST /log takes a batch {"app_id","channel_id","game_id","events":[...]}
 * from app local-fpx-app when header app_id names it and header sign is the hex HMAC-SHA256 of
 * the body with its key (local-fpx-key), else 401; it keeps and prints each event with the
 * channel and game, and answers {"code":200}.
 */
public final class LogAgentServer {

    public static final int PORT = 18087;
    public static final String APP_ID = "local-fpx-app";
    public static final String APP_KEY = "local-fpx-key";

    /** Each event taken: tag, name, extra, ext, ts, channel_id and game_id. */
    public static final List<JSONObject> EVENTS = new CopyOnWriteArrayList<>();

    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/log", LogAgentServer::log);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void log(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!APP_ID.equals(exchange.getRequestHeaders().getFirst("app_id"))
                || !sign(body).equals(exchange.getRequestHeaders().getFirst("sign"))) {
            send(exchange, 401, "{\"code\":401,\"msg\":\"unknown app or bad sign\"}");
            return;
        }
        try {
            JSONObject batch = new JSONObject(body);
            JSONArray events = batch.getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i).put("channel_id", batch.optString("channel_id"))
                        .put("game_id", batch.optString("game_id"));
                EVENTS.add(event);
                System.out.println("  log agent got " + event);
            }
        } catch (JSONException e) {
            send(exchange, 400, "{\"code\":400,\"msg\":\"bad batch\"}");
            return;
        }
        send(exchange, 200, "{\"code\":200}");
    }

    private static String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(APP_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return HexFormat.of().formatHex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
