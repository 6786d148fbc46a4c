package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the privacy service that the privacy module's baseUrl and the account deletion url
 * name, on 127.0.0.1:18086, with its state in memory. Each JSON call carries the client's signed
 * fields (KGRequestSignBody: sign is the MD5 hex of the other fields sorted by name and joined as
 * name=value&...), else it answers code 401.
 * - GET /user/privacy (game_id, fpid, language): the game's privacy type, whether that user
 *   agreed, the policies (key, value, link) and a tip; code 404 for an unknown game.
 * - POST /user/agree_all: records the user's agreement, so /user/privacy answers allowed.
 * - GET /user/privacy_latest (game_id): the game's latest policy: version 2 (the policy was revised
 *   once), dated (timestamp, seconds) when the server starts, as if deployed then; content and the
 *   policies whose values it links.
 * - POST /user/unregister/cancel (game_id, fpid): restores an account marked for deletion (code
 *   0), else code 1.
 * - GET /home?params=Base64(JSON with gameId, fpid): the account deletion page; its button posts
 *   to /home, which marks the account and ends on /deleteAccountCallback?code=0.
 * - GET /page/terms, /page/privacy: the pages the policies link to.
 */
public final class PrivacyServer {

    public static final int PORT = 18086;

    /** The games: id, privacy type (1 the select pop-up, 2 the message pop-up), tip. */
    private static final String[][] GAMES = {
            {"1001", "2", "Please agree to the terms below to keep playing."},
            {"1002", "1", "Please read the policies below and agree to play."},
    };
    /** The policies: key, label, page. */
    private static final String[][] POLICIES = {
            {"TERMS_OF_USE", "Terms of Use", "terms"},
            {"PRIVACY_POLICY", "Privacy Policy", "privacy"},
    };
    /** The key under which the message pop-up (type 2) reads the label of its second link. */
    private static final String MESSAGE_POP_LABEL_KEY = "\u300a\u9690\u79c1\u6761\u6b3e\u300b";

    private static HttpServer server;
    private static final Set<String> agreed = new HashSet<>();
    private static final Set<String> markedForDeletion = new HashSet<>();
    /** When the latest policies were deployed, in seconds. */
    private static long deployed;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        agreed.clear();
        markedForDeletion.clear();
        deployed = System.currentTimeMillis() / 1000;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (JSONException | IllegalArgumentException e) {
                send(exchange, 400, "text/plain", "bad request: " + e.getMessage());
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

    private static synchronized void handle(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        boolean post = exchange.getRequestMethod().equals("POST");
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        if (path.equals("/home")) {
            home(exchange, post, query);
            return;
        }
        if (path.startsWith("/page/")) {
            page(exchange, path.substring("/page/".length()), query.getOrDefault("lang", ""));
            return;
        }
        Map<String, String> fields = post ? form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)) : query;
        String user = fields.get("game_id") + "/" + fields.get("fpid");
        String[] game = game(fields.get("game_id"));
        JSONObject answer = new JSONObject();
        if (!signed(fields)) {
            answer.put("code", 401).put("msg", "bad sign");
        } else if (path.equals("/user/unregister/cancel") && post) {
            boolean restored = markedForDeletion.remove(user);
            answer.put("code", restored ? 0 : 1).put("msg", restored ? "account restored" : "account not marked for deletion");
        } else if (game == null) {
            answer.put("code", 404).put("msg", "unknown game");
        } else if (path.equals("/user/privacy") && !post) {
            JSONArray privacy = policies(exchange, fields.get("language"));
            if (game[1].equals("2")) {
                privacy.put(policy(exchange, MESSAGE_POP_LABEL_KEY, POLICIES[1], fields.get("language")));
            }
            answer.put("code", 0).put("ret", new JSONObject().put("privacy_type", Integer.parseInt(game[1]))
                    .put("allowed", agreed.contains(user)).put("privacy", privacy).put("tip_message", game[2]));
        } else if (path.equals("/user/agree_all") && post) {
            agreed.add(user);
            answer.put("code", 0).put("msg", "agreed");
        } else if (path.equals("/user/privacy_latest") && !post) {
            JSONArray privacy = new JSONArray()
                    .put(new JSONObject().put("key", "USER_AGREEMENT").put("value", "《用户协议》").put("link", link(exchange, "terms", "cn")))
                    .put(new JSONObject().put("key", "PRIVACY_POLICY").put("value", "《隐私条款》").put("link", link(exchange, "privacy", "cn")));
            answer.put("code", 0).put("ret", new JSONObject().put("version", 2).put("timestamp", deployed)
                    .put("content", "我们更新了《用户协议》和《隐私条款》，请您阅读并同意。").put("privacy", privacy));
        } else {
            send(exchange, 404, "application/json", "{\"code\":404,\"msg\":\"no such call\"}");
            return;
        }
        send(exchange, 200, "application/json", answer.toString());
    }

    /** The deletion page (GET), and its button's post, which marks the account. */
    private static void home(HttpExchange exchange, boolean post, Map<String, String> query) throws IOException, JSONException {
        String params = query.getOrDefault("params", "");
        JSONObject account = new JSONObject(new String(Base64.getDecoder().decode(params), StandardCharsets.UTF_8));
        String fpid = account.optString("fpid");
        if (fpid.isEmpty() || game(account.optString("gameId")) == null) {
            send(exchange, 404, "text/html", "<html><body><p>No such account</p></body></html>");
        } else if (post) {
            markedForDeletion.add(account.optString("gameId") + "/" + fpid);
            send(exchange, 200, "text/html", "<html><body><p>Account " + fpid + " will be deleted.</p>"
                    + "<script>location.href='/deleteAccountCallback?code=0'</script>"
                    + "<a href=\"/deleteAccountCallback?code=0\">OK</a></body></html>");
        } else {
            send(exchange, 200, "text/html", "<html><body><h1>Delete account</h1><p>Account " + fpid + " of "
                    + account.optString("game_name") + "</p><form method=\"post\" action=\"/home?params="
                    + URLEncoder.encode(params, StandardCharsets.UTF_8)
                    + "\"><button>Delete my account</button></form></body></html>");
        }
    }

    private static void page(HttpExchange exchange, String name, String lang) throws IOException {
        for (String[] policy : POLICIES) {
            if (policy[2].equals(name)) {
                send(exchange, 200, "text/html", "<html><body><h1>" + policy[1] + "</h1><p>Language: " + lang + "</p></body></html>");
                return;
            }
        }
        send(exchange, 404, "text/html", "<html><body><p>No such page</p></body></html>");
    }

    private static JSONArray policies(HttpExchange exchange, String lang) throws JSONException {
        JSONArray privacy = new JSONArray();
        for (String[] policy : POLICIES) {
            privacy.put(policy(exchange, policy[0], policy, lang));
        }
        return privacy;
    }

    private static JSONObject policy(HttpExchange exchange, String key, String[] policy, String lang) throws JSONException {
        return new JSONObject().put("key", key).put("value", policy[1]).put("link", link(exchange, policy[2], lang));
    }

    private static String link(HttpExchange exchange, String page, String lang) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host") + "/page/" + page + "?lang=" + lang;
    }

    private static String[] game(String id) {
        for (String[] game : GAMES) {
            if (game[0].equals(id)) {
                return game;
            }
        }
        return null;
    }

    /** Checks sign against the other fields, as KGRequestSignBody makes it. */
    private static boolean signed(Map<String, String> fields) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (!field.getKey().equals("sign")) {
                text.append(text.length() > 0 ? "&" : "").append(field.getKey()).append('=').append(field.getValue());
            }
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5)).equals(fields.get("sign"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A form (a query or a POST body), decoded, sorted by name. */
    private static Map<String, String> form(String raw) {
        Map<String, String> fields = new TreeMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            fields.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return fields;
    }

    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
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
