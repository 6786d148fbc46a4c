/*
 * Each request goes through handle, which parses the JSON body, prefills a success reply and lets
 * answer fill it while holding the ACCOUNTS lock, so concurrent requests don't interleave account
 * changes. A rejected request keeps status 200 and carries its error in code and msg, while an
 * exception, such as one from a missing clientUuid or bindType, becomes a 400 whose body is its
 * message. Paths past the first switch need a token that social accepts before anything else
 * happens. stop clears ACCOUNTS but neither PAY_INFOS nor the fpid counter, so later accounts get
 * new fpids.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the SDK maker's account (passport) server, on 127.0.0.1:18081 (the config's
 * Puzzle.passportUrl). POST JSON to /api/v2/&lt;path&gt;; each answer is {code, msg, payload (the
 * request's, echoed), env, data}, data a user {fpid, sessionKey, createTimeMs, clientUuid, isNew,
 * bindInfos[{bindType, bindInfo{id, name, email, avatar}}]}. Accounts live in memory until stop():
 * a client uuid gets one account; a login gives it a new session key; a social token is checked with
 * standin.SignIn and its network account is bound to one game account only (20018 otherwise).
 * PAY_INFOS holds the orders that the payment server stand-in delivered, by fpid.
 */
public final class AccountServer {

    public static final int PORT = 18081;
    /** Delivered orders by fpid, each {order_id, product_id, transaction_id, payload, amount, currency}. */
    public static final Map<String, List<JSONObject>> PAY_INFOS = new ConcurrentHashMap<>();

    static final int SESSION_INVALID = 20014;
    static final int TOKEN_INVALID = 20015;
    static final int NOT_BOUND = 20016;
    static final int BOUND_ELSEWHERE = 20018;
    static final int OTHER_SOCIAL_ACCOUNT = 20019;

    private static final Map<Integer, String> NETWORKS = new HashMap<>();
    private static final AtomicLong NEXT_FPID = new AtomicLong(100001);

    static {
        NETWORKS.put(10, "facebook");
        NETWORKS.put(12, "vk");
        NETWORKS.put(13, "google");
        NETWORKS.put(15, "twitter");
        NETWORKS.put(21, "huawei");
    }

    private static final class Account {
        final String fpid = String.valueOf(NEXT_FPID.getAndIncrement());
        final long createTimeMs = System.currentTimeMillis();
        final String clientUuid;
        String sessionKey;
        /** bindType -> bindInfo {id, name, email, avatar}. */
        final Map<Integer, JSONObject> binds = new HashMap<>();

        Account(String clientUuid) {
            this.clientUuid = clientUuid;
        }
    }

    private static HttpServer server;
    private static final List<Account> ACCOUNTS = new ArrayList<>();

    private AccountServer() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/api/v2/", AccountServer::handle);
        server.start();
    }

    /** Stops the server; its accounts go with it. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        synchronized (ACCOUNTS) {
            ACCOUNTS.clear();
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        int status = 200;
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String path = exchange.getRequestURI().getPath().substring("/api/v2".length());
            JSONObject reply = new JSONObject().put("code", 0).put("msg", "ok")
                    .put("payload", body.optString("payload")).put("env", "local");
            synchronized (ACCOUNTS) {
                answer(path, body, reply);
            }
            answer = reply.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 400;
            answer = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static void answer(String path, JSONObject body, JSONObject reply) throws Exception {
        Account account;
        switch (path) {
            case "/login":
            case "/new_account":
                account = byClientUuid(body.getString("clientUuid"));
                boolean isNew = account == null;
                if (isNew) {
                    account = add(body.getString("clientUuid"));
                }
                loggedIn(reply, account, isNew);
                return;
            case "/session_login":
                account = bySession(body.optString("sessionKey"));
                if (account == null || !account.fpid.equals(body.optString("fpid"))) {
                    fail(reply, SESSION_INVALID, "session invalid");
                } else {
                    reply.put("data", user(account, false));
                }
                return;
            case "/get_pay_infos":
                account = bySession(body.optString("sessionKey"));
                if (account == null) {
                    fail(reply, SESSION_INVALID, "session invalid");
                } else {
                    JSONArray payInfos = new JSONArray();
                    List<JSONObject> paid = PAY_INFOS.get(account.fpid);
                    if (paid != null) {
                        synchronized (paid) {
                            for (JSONObject order : paid) {
                                payInfos.put(order);
                            }
                        }
                    }
                    reply.put("data", new JSONObject().put("payInfos", payInfos));
                }
                return;
            default:
        }
        int bindType = body.getInt("bindType");
        JSONObject bindInfo = social(body, bindType);
        if (bindInfo == null) {
            fail(reply, TOKEN_INVALID, "social token invalid");
            return;
        }
        Account bound = byBind(bindType, bindInfo.getString("id"));
        switch (path) {
            case "/social_login":
            case "/social_login_not_bind":
            case "/switch":
                boolean created = bound == null;
                account = created ? add(path.equals("/switch") ? UUID.randomUUID().toString() : body.getString("clientUuid")) : bound;
                if (created && !path.equals("/social_login_not_bind")) {
                    account.binds.put(bindType, bindInfo);
                }
                loggedIn(reply, account, created);
                return;
            case "/bind":
            case "/update_bind":
            case "/unbind":
                account = bySession(body.optString("sessionKey"));
                if (account == null || !account.clientUuid.equals(body.optString("clientUuid"))) {
                    fail(reply, SESSION_INVALID, "session invalid");
                } else if (path.equals("/unbind")) {
                    if (bound != account) {
                        fail(reply, bound == null ? NOT_BOUND : OTHER_SOCIAL_ACCOUNT, "not bound to this account");
                    } else {
                        account.binds.remove(bindType);
                        reply.put("data", user(account, false));
                    }
                } else if (bound != null && bound != account) {
                    fail(reply, BOUND_ELSEWHERE, "bound to another account");
                    reply.put("data", new JSONObject().put("fpid", bound.fpid).put("clientUuid", bound.clientUuid));
                } else {
                    account.binds.put(bindType, bindInfo);
                    reply.put("data", user(account, false));
                }
                return;
            default:
                throw new IOException("no such path: " + path);
        }
    }

    /** The network account the request's token was issued for, with the profile it sent; null for a bad token. */
    private static JSONObject social(JSONObject body, int bindType) throws Exception {
        String network = NETWORKS.get(bindType);
        String id = network == null ? null : SignIn.check(network, body.optString("accessToken"));
        if (id == null) {
            return null;
        }
        JSONObject sent = body.optJSONObject("bindInfo");
        JSONObject info = new JSONObject().put("id", id);
        for (String key : new String[]{"name", "email", "avatar"}) {
            info.put(key, sent == null ? "" : sent.optString(key));
        }
        return info;
    }

    private static Account add(String clientUuid) {
        Account account = new Account(clientUuid);
        ACCOUNTS.add(account);
        return account;
    }

    private static void loggedIn(JSONObject reply, Account account, boolean isNew) throws Exception {
        account.sessionKey = UUID.randomUUID().toString();
        reply.put("data", user(account, isNew));
    }

    private static void fail(JSONObject reply, int code, String msg) throws Exception {
        reply.put("code", code).put("msg", msg);
    }

    private static JSONObject user(Account account, boolean isNew) throws Exception {
        JSONArray binds = new JSONArray();
        for (Map.Entry<Integer, JSONObject> bind : account.binds.entrySet()) {
            binds.put(new JSONObject().put("bindType", bind.getKey()).put("bindInfo", bind.getValue()));
        }
        return new JSONObject().put("fpid", account.fpid).put("sessionKey", account.sessionKey)
                .put("createTimeMs", account.createTimeMs).put("clientUuid", account.clientUuid)
                .put("isNew", isNew).put("bindInfos", binds);
    }

    private static Account byClientUuid(String clientUuid) {
        for (Account account : ACCOUNTS) {
            if (account.clientUuid.equals(clientUuid)) {
                return account;
            }
        }
        return null;
    }

    private static Account bySession(String sessionKey) {
        for (Account account : ACCOUNTS) {
            if (sessionKey.equals(account.sessionKey)) {
                return account;
            }
        }
        return null;
    }

    private static Account byBind(int bindType, String id) {
        for (Account account : ACCOUNTS) {
            JSONObject bind = account.binds.get(bindType);
            if (bind != null && bind.optString("id").equals(id)) {
                return account;
            }
        }
        return null;
    }
}
