package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the notice service that the cms module's cmsInit names (baseUrl), on
 * 127.0.0.1:18088 (api key local-notice-key, secret local-notice-secret). GET /api/notice/init
 * checks the api_key header and the sign header (Base64 HMAC-SHA256 with the secret over the
 * sorted query), else 401, and answers {"code":200,"data":{"notices":[{"id","title","url"}]}}
 * with the notices set up, their pages on this server. GET /notice/ID serves a notice's page for
 * the game data's userId; it shows the safe area it was given (topSafe, bottomSafe), and its links
 * call the game (Claim: /fp_commonProtocol?fp_func=claim&notice_id=ID; Close:
 * /fp_commonProtocol?fp_func=close) or open the page in the browser (/fp_systemBrowser?fp_url=).
 */
public final class NoticeServer {

    public static final int PORT = 18088;
    public static final String API_KEY = "local-notice-key";
    public static final String API_SECRET = "local-notice-secret";

    /** The notices set up: id, title. */
    private static final String[][] NOTICES = {{"1", "Maintenance on Friday"}, {"2", "Spring festival"}};

    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", exchange -> {
            try {
                if (exchange.getRequestURI().getPath().equals("/api/notice/init")) {
                    init(exchange);
                } else {
                    page(exchange);
                }
            } catch (JSONException e) {
                send(exchange, 400, "application/json", "{\"code\":400,\"msg\":\"bad game_data\"}");
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void init(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> query = query(exchange);
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : query.entrySet()) {
            signed.append(signed.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        if (!API_KEY.equals(exchange.getRequestHeaders().getFirst("api_key"))
                || !sign(signed.toString()).equals(exchange.getRequestHeaders().getFirst("sign"))) {
            send(exchange, 401, "application/json", "{\"code\":401,\"msg\":\"unknown api_key or bad sign\"}");
            return;
        }
        String userId = new JSONObject(decode(query.getOrDefault("game_data", "{}"))).optString("userId");
        JSONArray notices = new JSONArray();
        for (String[] notice : NOTICES) {
            notices.put(new JSONObject().put("id", notice[0]).put("title", notice[1])
                    .put("url", "http://127.0.0.1:" + PORT + "/notice/" + notice[0] + "?userId=" + encode(userId)));
        }
        JSONObject data = new JSONObject().put("notices", notices);
        send(exchange, 200, "application/json", new JSONObject().put("code", 200).put("data", data).toString());
    }

    private static void page(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange);
        for (String[] notice : NOTICES) {
            if (path.equals("/notice/" + notice[0])) {
                String self = "http://127.0.0.1:" + PORT + path;
                send(exchange, 200, "text/html", "<html><body><h1>" + notice[1] + "</h1><p>For "
                        + decode(query.getOrDefault("userId", "")) + "; safe area top " + query.get("topSafe")
                        + ", bottom " + query.get("bottomSafe") + "</p>"
                        + "<a href=\"/fp_commonProtocol?fp_func=claim&notice_id=" + notice[0] + "\">Claim</a> "
                        + "<a href=\"/fp_systemBrowser?fp_url=" + encode(self) + "\">Browser</a> "
                        + "<a href=\"/fp_commonProtocol?fp_func=close\">Close</a></body></html>");
                return;
            }
        }
        send(exchange, 404, "text/html", "<html><body>No such notice</body></html>");
    }

    /** The query's parameters, sorted by name, values as sent (still encoded). */
    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new TreeMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
        }
        return params;
    }

    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(API_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
