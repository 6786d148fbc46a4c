package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app stores' billing services (Google Play, Facebook, Huawei, Samsung), shared by
 * their client stand-ins and the payment server stand-in: the products on sale, the purchases the
 * store issued with their signed receipts, and the switch that makes the next purchase paid.
 * Purchases are unpaid (cancelled) unless a test's own call has set that switch.
 */
public final class Store {

    /** A product as a store's console lists it. */
    public static final class Product {
        public final String id;
        public final String type;
        public final String title;
        public final String description;
        public final long priceMicros;
        public final String currency;

        Product(String id, String type, String title, String description, long priceMicros, String currency) {
            this.id = id;
            this.type = type;
            this.title = title;
            this.description = description;
            this.priceMicros = priceMicros;
            this.currency = currency;
        }

        /** The price as a store shows it, e.g. "$0.99". */
        public String price() {
            return (currency.equals("USD") ? "$" : currency + " ") + String.format(java.util.Locale.US, "%.2f", priceMicros / 1e6);
        }
    }

    /** A purchase the store issued: its receipt is signed by the store. */
    public static final class Purchase {
        public final String store;
        public final String orderId;
        public final String productId;
        public final String token;
        public final long time;
        public final String receipt;
        public final String signature;
        public volatile boolean consumed;
        public volatile boolean acknowledged;

        Purchase(String store, String orderId, String productId) {
            this.store = store;
            this.orderId = orderId;
            this.productId = productId;
            this.token = UUID.randomUUID().toString();
            this.time = System.currentTimeMillis();
            this.receipt = "{\"store\":\"" + store + "\",\"orderId\":\"" + orderId + "\",\"productId\":\"" + productId
                    + "\",\"purchaseToken\":\"" + token + "\",\"purchaseTime\":" + time + ",\"purchaseState\":0}";
            // The receipt is signed with an HMAC under the fixed local sign-in key, whereas Google
            // Play signs purchase data with an RSA key pair whose public key the app checks it
            // against.
            this.signature = SignIn.sign("store:" + receipt);
        }
    }

    public static final String INAPP = "inapp";
    public static final String SUBS = "subs";

    /**
     * The catalog is fixed in code, whereas a real store answers product queries from what the
     * developer has set up in its console.
     */
    private static final List<Product> CATALOG = Arrays.asList(
            new Product("com.dravorio.gems.100", INAPP, "100 Gems", "A pouch of 100 gems", 990000, "USD"),
            new Product("com.dravorio.gems.500", INAPP, "500 Gems", "A chest of 500 gems", 4990000, "USD"),
            new Product("com.dravorio.vip.month", SUBS, "VIP Month", "VIP rewards for a month", 2990000, "USD"));

    private static final Map<String, Purchase> ISSUED = new ConcurrentHashMap<>();
    private static volatile boolean nextPaid;

    private Store() {
    }

    public static List<Product> products() {
        return new ArrayList<>(CATALOG);
    }

    public static Product find(String id) {
        for (Product p : CATALOG) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** For tests only: the next purchase is paid. Nothing in the main code, the example or a setting calls it. */
    public static void payNextPurchase() {
        nextPaid = true;
    }

    /**
     * Buys a product: gives the issued purchase when the buyer paid, or null when the purchase was
     * cancelled (the default) or the product isn't on sale.
     */
    public static Purchase buy(String store, String orderId, String productId) {
        // Unlike a real store, where the buyer pays through the store's own dialog, every purchase
        // here is cancelled unless payNextPurchase ran just before; the switch is cleared on each
        // call, even when the product is not on sale.
        boolean paid = nextPaid;
        nextPaid = false;
        if (!paid || find(productId) == null) {
            return null;
        }
        Purchase p = new Purchase(store, orderId, productId);
        ISSUED.put(p.token, p);
        return p;
    }

    /** The purchases of that store not yet consumed. */
    public static List<Purchase> owned(String store) {
        List<Purchase> out = new ArrayList<>();
        for (Purchase p : ISSUED.values()) {
            if (p.store.equals(store) && !p.consumed) {
                out.add(p);
            }
        }
        return out;
    }

    /** Consumes a purchase by its token; false when the store never issued it. */
    public static boolean consume(String token) {
        Purchase p = issued(token);
        if (p != null) {
            p.consumed = true;
        }
        return p != null;
    }

    /** Acknowledges a purchase (a subscription) by its token: it stays owned; false when the store never issued it. */
    public static boolean acknowledge(String token) {
        Purchase p = issued(token);
        if (p != null) {
            p.acknowledged = true;
        }
        return p != null;
    }

    /** The purchase the store issued with this token (its store order id), or null. */
    public static Purchase issued(String token) {
        return token == null ? null : ISSUED.get(token);
    }

    /** The issued purchase whose receipt and signature these are, or null when the store didn't sign them. */
    public static Purchase verify(String receipt, String signature) {
        if (receipt == null || signature == null || !SignIn.sign("store:" + receipt).equals(signature)) {
            return null;
        }
        for (Purchase p : ISSUED.values()) {
            if (p.receipt.equals(receipt)) {
                return p;
            }
        }
        return null;
    }
}
