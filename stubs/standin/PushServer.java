package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's push (notification) server, on 127.0.0.1:18084, which the config's
 * Puzzle.notificationUrl names. POST /add-device takes a device's push token for a user: the body
 * is signed with md5("project_id:timestam:secret") and the game's secret, as the game's SDK signs
 * it; a good one keeps the device under its user (code 0), a bad signature gets code 401, an
 * unknown game 404.
 */
public final class PushServer {

    public static final int PORT = 18084;
    /** The games this server serves: id and secret (the config's Puzzle.gameId and secret). */
    private static final Map<String, String> GAMES = Map.of("1001", "local-game-secret");
    /** Each user's device, as last added: user id, then the body (device_token, platform_type...). */
    public static final Map<Long, JSONObject> DEVICES = new ConcurrentHashMap<>();

    private static HttpServer server;

    private PushServer() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/add-device", PushServer::addDevice);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        DEVICES.clear();
    }

    private static void addDevice(HttpExchange exchange) throws IOException {
        int code;
        String message;
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String secret = GAMES.get(String.valueOf(body.getLong("project_id")));
            if (secret == null) {
                code = 404;
                message = "unknown project";
            } else if (!md5(body.getLong("project_id") + ":" + body.getLong("timestam") + ":" + secret)
                    .equals(body.getString("signature"))) {
                code = 401;
                message = "bad signature";
            } else {
                DEVICES.put(body.getLong("user_id"), body);
                code = 0;
                message = "device added";
            }
        } catch (JSONException e) {
            code = 400;
            message = e.getMessage();
        }
        byte[] answer = ("{\"code\":" + code + ",\"message\":" + JSONObject.quote(message) + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
