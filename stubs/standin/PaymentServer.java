package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * Stand-in for the SDK maker's payment server, on 127.0.0.1:18082 (Puzzle.paymentUrl).
 * POST /payment/order creates an order for an account and a product; POST /payment/callback checks
 * the order's receipt against the purchases the store stand-ins issued (standin.Store), delivers the
 * order (it then shows in AccountServer.PAY_INFOS, which /api/v2/get_pay_infos lists) and answers
 * 30008 for an order already delivered. Orders outlive a stop, as a real server's do.
 */
public final class PaymentServer {

    public static final int PORT = 18082;
    public static final int ORDER_DELIVERED = 30008;
    public static final int BAD_REQUEST = 30001;
    public static final int NO_SUCH_ORDER = 30002;
    public static final int RECEIPT_INVALID = 30003;

    private static final class Order {
        final String id, fpid, productId, channel, payload;
        volatile boolean delivered;

        Order(String id, String fpid, String productId, String channel, String payload) {
            this.id = id;
            this.fpid = fpid;
            this.productId = productId;
            this.channel = channel;
            this.payload = payload;
        }
    }

    private static final Map<String, Order> ORDERS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis());
    private static HttpServer server;

    private PaymentServer() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/payment/", PaymentServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            JSONObject body = new JSONObject(read(exchange.getRequestBody()));
            String path = exchange.getRequestURI().getPath();
            answer = path.equals("/payment/order") ? order(body)
                    : path.equals("/payment/callback") ? callback(body) : null;
        } catch (Exception e) {
            answer = reply(BAD_REQUEST, "Bad request: " + e.getMessage());
        }
        byte[] out = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static JSONObject order(JSONObject body) throws Exception {
        String fpid = body.optString("fpid");
        String productId = body.optString("product_id");
        if (fpid.isEmpty() || Store.find(productId) == null || store(body.optString("channel")) == null) {
            return reply(BAD_REQUEST, "Unknown account, product or channel");
        }
        Order order = new Order(String.valueOf(NEXT_ID.incrementAndGet()), fpid, productId,
                body.optString("channel"), body.optString("developer_payload"));
        ORDERS.put(order.id, order);
        return reply(0, "").put("data", new JSONObject().put("order_id", order.id));
    }

    private static JSONObject callback(JSONObject body) throws Exception {
        Order order = ORDERS.get(body.optString("order_id"));
        if (order == null) {
            return reply(NO_SUCH_ORDER, "No such order");
        }
        synchronized (order) {
            if (order.delivered) {
                return reply(ORDER_DELIVERED, "Order already delivered");
            }
            JSONObject receipt = body.optJSONObject("receipt_data");
            Store.Purchase p = receipt == null ? null : issued(order.channel, receipt, body.optString("transaction_id"));
            if (p == null || !p.store.equals(store(order.channel)) || !p.orderId.equals(order.id)
                    || !p.productId.equals(order.productId)) {
                return reply(RECEIPT_INVALID, "Receipt not verified");
            }
            order.delivered = true;
            Store.Product product = Store.find(order.productId);
            JSONObject info = new JSONObject().put("order_id", order.id).put("product_id", order.productId)
                    .put("transaction_id", p.token).put("payload", order.payload)
                    .put("amount", String.valueOf(product.priceMicros / 1e6)).put("currency", product.currency);
            AccountServer.PAY_INFOS.computeIfAbsent(order.fpid, k -> new CopyOnWriteArrayList<>()).add(info);
        }
        return reply(0, "Order delivered");
    }

    /** The purchase the store issued for this receipt, or null when the store didn't issue it. */
    private static Store.Purchase issued(String channel, JSONObject receipt, String transactionId) {
        String data = receipt.optString("purchase_data", null);
        String signature = receipt.optString("data_signature", null);
        if ("facebookcloud".equals(channel)) {
            // signedRequest: the store's signature, a dot, then the receipt in base64url
            int dot = signature == null ? -1 : signature.indexOf('.');
            try {
                return dot < 0 ? null : Store.verify(new String(Base64.getUrlDecoder().decode(
                        signature.substring(dot + 1)), StandardCharsets.UTF_8), signature.substring(0, dot));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        if ("samsung".equals(channel)) {
            // Samsung's receipts carry no signature: the server asks the store for its record.
            Store.Purchase p = Store.issued(transactionId);
            return p != null && p.receipt.equals(data) ? p : null;
        }
        return Store.verify(data, signature);
    }

    /** The store stand-in that sells for a payment channel. */
    private static String store(String channel) {
        switch (channel) {
            case "googleplay":
            case "huawei":
            case "samsung":
                return channel;
            case "facebookcloud":
                return "facebook";
            default:
                return null;
        }
    }

    private static JSONObject reply(int code, String message) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("code", code);
        answer.put("message", message);
        answer.put("msg", message);
        return new JSONObject(answer);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
