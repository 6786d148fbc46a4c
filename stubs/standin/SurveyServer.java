package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the survey (CMS questionnaire) service that FPCmsBridge.init's baseUrl names, on
 * 127.0.0.1:18085. GET /api/survey/init answers a client that sends its api key and signs the
 * sorted query with its secret (header sign: Base64 HMAC-SHA256): the survey set up for the event
 * of the game data, or code 404 when there is none. GET /survey/ID serves that survey's page:
 * each answer navigates to /location?position=P (P, the question answered), Submit to /finish.
 */
public final class SurveyServer {

    public static final int PORT = 18085;
    public static final String API_KEY = "local-survey-key";
    public static final String API_SECRET = "local-survey-secret";

    /** The surveys set up: id, the event that asks for it, theme, gift, then questions, each with two answers. */
    private static final String[][][] SURVEYS = {
            {{"101", "level_up", "classic", "gift_gems_10"},
                    {"How do you like the new levels?", "Fun", "Too hard"},
                    {"Would you tell a friend?", "Yes", "No"}},
            {{"102", "first_pay", "gold", "gift_coins_500"},
                    {"Was paying easy?", "Easy", "Confusing"}},
    };

    private final HttpServer server;

    private SurveyServer(HttpServer server) {
        this.server = server;
    }

    public static SurveyServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/", exchange -> {
            try {
                if (exchange.getRequestURI().getPath().equals("/api/survey/init")) {
                    init(exchange);
                } else {
                    page(exchange);
                }
            } catch (JSONException e) {
                send(exchange, 400, "application/json", "{\"code\":400,\"msg\":\"bad game_data\"}");
            }
        });
        http.start();
        return new SurveyServer(http);
    }

    public void stop() {
        server.stop(0);
    }

    private static void init(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> query = query(exchange);
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : query.entrySet()) {
            signed.append(signed.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        if (!API_KEY.equals(exchange.getRequestHeaders().getFirst("api_key"))) {
            send(exchange, 401, "application/json", "{\"code\":401,\"msg\":\"unknown api_key\"}");
        } else if (!sign(signed.toString()).equals(exchange.getRequestHeaders().getFirst("sign"))) {
            send(exchange, 401, "application/json", "{\"code\":401,\"msg\":\"bad sign\"}");
        } else {
            JSONObject gameData = new JSONObject(decode(query.getOrDefault("game_data", "{}")));
            String[][] survey = find(null, gameData.optString("eventId"));
            if (survey == null) {
                send(exchange, 200, "application/json", "{\"code\":404,\"msg\":\"no survey for this event\"}");
                return;
            }
            JSONObject detail = new JSONObject().put("id", survey[0][0]).put("theme", survey[0][2]).put("gift_id", survey[0][3]);
            JSONObject data = new JSONObject().put("path", "/survey/" + survey[0][0]).put("survey", detail);
            send(exchange, 200, "application/json", new JSONObject().put("code", 200).put("data", data).toString());
        }
    }

    private static void page(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        String id = path.startsWith("/survey/") ? path.substring("/survey/".length()) : "";
        String[][] survey = find(id, null);
        if (survey == null || !id.equals(query(exchange).get("survey_id"))) {
            send(exchange, 404, "text/html", "<html><body>No such survey</body></html>");
            return;
        }
        JSONObject gameData = new JSONObject(decode(query(exchange).getOrDefault("game_data", "{}")));
        StringBuilder html = new StringBuilder("<html><body><h1>Survey " + id + "</h1><p>For "
                + gameData.optString("userId", "you") + ", reward " + survey[0][3] + "</p>");
        for (int q = 1; q < survey.length; q++) {
            html.append("<p>").append(survey[q][0]).append("</p>");
            for (int a = 1; a < survey[q].length; a++) {
                html.append("<a href=\"/location?position=").append(q).append("\">").append(survey[q][a]).append("</a> ");
            }
        }
        send(exchange, 200, "text/html", html.append("<p><a href=\"/finish\">Submit</a></p></body></html>").toString());
    }

    /** The survey with that id, or for that event. */
    private static String[][] find(String id, String event) {
        for (String[][] survey : SURVEYS) {
            if (survey[0][0].equals(id) || survey[0][1].equals(event)) {
                return survey;
            }
        }
        return null;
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
