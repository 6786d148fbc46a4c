/*
 * Runs the Google Play channel through the SDK's payment flow via StoreSession. It covers product
 * lookup for in-app and subscription items, the error codes for an empty lookup, for pay before
 * login and for an unpaid purchase, and order creation failing. It also covers a paid purchase
 * being verified, consumed and listed in history, and a subscription being acknowledged instead.
 * The last test leaves a paid but unverified order behind, ends the session, and checks that a new
 * session repairs that order while a fresh purchase keeps its own id. payment(0, n) reads pay
 * answers and payment(1, n) reads repair answers.
 */
package com.dravorio.sdk.payment.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.StoreSession.GEMS;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AccountServer;
import standin.PaymentServer;
import standin.Store;
import testsupport.StoreSession;

/** Google Play channel: products, pay, repair, subscriptions and history through UnityBridge. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayPaymentTest {

    private StoreSession game;

    @After
    public void close() throws Exception {
        game.close();
    }

    @Test
    public void productsListsInAppAndSubscriptionProductsAndLeavesOutAnUnknownId() throws Exception {
        game = new StoreSession("google_play", true);
        // One in-app product, one subscription and one unknown id: the two known ones come back in
        // the order asked, and the unknown one is dropped.
        game.bridge.localizedProducts("[\"" + GEMS + "\",\"com.dravorio.vip.month\",\"no.such.product\"]");

        JSONObject answer = game.json("ProductsCallback", 1);
        assertEquals(0, answer.getInt("code"));
        JSONArray products = answer.getJSONArray("products");
        assertEquals(2, products.length());
        assertEquals(GEMS, products.getJSONObject(0).getString("productId"));
        // The price string is the one the store reports for the product.
        assertEquals("$0.99", products.getJSONObject(0).getString("price"));
        assertEquals("com.dravorio.vip.month", products.getJSONObject(1).getString("productId"));
    }

    @Test
    public void anEmptyProductListAnswers52001() throws Exception {
        game = new StoreSession("google_play", true);
        game.bridge.localizedProducts("[]");

        // An empty request answers 52001 instead of an empty product list.
        assertEquals(52001, game.json("ProductsCallback", 1).getInt("code"));
    }

    @Test
    public void payBeforeLoginAnswers21001() throws Exception {
        // false gives a session without login, and pay answers 21001.
        game = new StoreSession("google_play", false);
        game.pay(GEMS, false);

        assertEquals(21001, game.payment(0, 1).getInt("code"));
    }

    @Test
    public void anUnpaidPurchaseIsCancelledAndNothingIsDelivered() throws Exception {
        game = new StoreSession("google_play", true);
        game.pay(GEMS, false);

        assertEquals(52002, game.payment(0, 1).getInt("code"));
        // An unpaid purchase answers 52002 and sends no PurchasedCallback at all.
        assertTrue(game.unity.all("PurchasedCallback").isEmpty());
        assertNull(AccountServer.PAY_INFOS.get(game.bridge.getCurrentUserId()));
    }

    @Test
    public void aPayWhoseOrderCantBeCreatedAnswersTheFailure() throws Exception {
        game = new StoreSession("google_play", true);
        PaymentServer.stop(); // the order request finds no payment server
        game.pay(GEMS, false);

        assertEquals(10000, game.payment(0, 1).getInt("code"));
    }

    @Test
    public void aPaidPurchaseIsVerifiedConsumedDeliveredAndListedInHistory() throws Exception {
        game = new StoreSession("google_play", true);
        game.pay(GEMS, true);

        JSONObject result = game.payment(0, 1);
        String orderId = game.json("PurchasedCallback", 1).getString("orderId");
        assertEquals(0, result.getInt("code"));
        assertEquals(orderId, result.getJSONObject("order").getString("orderId"));
        Store.Purchase sold = Store.issued(result.getJSONObject("order").getString("transactionId"));
        // The store purchase records the SDK's order id, which ties the store side to the order
        // the game was told about.
        assertEquals(orderId, sold.orderId);
        assertTrue(sold.consumed);

        game.bridge.historyOrders(0);
        JSONObject history = game.json("HistoryOrdersCallback", 1);
        assertEquals(0, history.getInt("code"));
        // historyOrders lists the user's orders, and the paid one comes first.
        assertEquals(orderId, history.getJSONArray("orders").getJSONObject(0).getString("orderId"));
    }

    @Test
    public void aSubscriptionIsAcknowledgedNotConsumed() throws Exception {
        game = new StoreSession("google_play", true);
        game.pay("com.dravorio.vip.month", true);

        JSONObject result = game.payment(0, 1);
        assertEquals(0, result.getInt("code"));
        Store.Purchase sold = Store.issued(result.getJSONObject("order").getString("transactionId"));
        // A subscription is acknowledged and left unconsumed, so the store keeps it owned.
        assertTrue(sold.acknowledged);
        assertFalse(sold.consumed);
    }

    @Test
    public void anOrderPaidButNotVerifiedIsRepairedByTheTimerOnceTheServerIsBackAndANewOneStaysItsOwn() throws Exception {
        game = new StoreSession("google_play", true);
        // The product lookup is finished before the pay, so the catalog is loaded when the
        // purchase starts.
        game.bridge.localizedProducts("[\"" + GEMS + "\"]");
        game.unity.await("ProductsCallback");
        game.payWithServerGoneBeforeVerification("googleplay", GEMS);
        assertEquals(10000, game.payment(0, 1).getInt("code"));
        String unverified = game.json("PurchasedCallback", 1).getString("orderId");
        // The first session ends with the paid purchase still unverified; the next session has to
        // pick it up.
        game.end();

        game = new StoreSession("google_play", true);
        game.pay(GEMS, true);
        JSONObject fresh = game.payment(0, 1);
        assertEquals(0, fresh.getInt("code"));
        // The fresh purchase gets its own order id and does not take over the unverified one.
        assertNotEquals(unverified, fresh.getJSONObject("order").getString("orderId"));
        JSONObject repaired = game.payment(1, 1);
        assertEquals(0, repaired.getInt("code"));
        // Repair answer 1 in the new session is the order left unverified in the old one.
        assertEquals(unverified, repaired.getJSONObject("order").getString("orderId"));
    }
}
