/*
 * Runs a Facebook cloud channel through the SDK's payment flow via StoreSession: product lookup,
 * an unpaid and a paid purchase, an order that cannot be created, and the repair of a purchase
 * whose verification was missed. The boolean given to StoreSession is passed as true throughout
 * here. pay takes a product and whether the store purchase gets paid. payment reads a numbered
 * answer: index 0 after a pay, 1 after a repair. Every test builds its own session, and close in
 * @After takes it down.
 */
package com.dravorio.sdk.payment.facebook;

import static org.junit.Assert.assertEquals;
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

/** A Facebook cloud game channel: products, pay and repair through UnityBridge. */
@RunWith(RobolectricTestRunner.class)
public class FacebookCloudPaymentTest {

    private StoreSession game;

    @After
    public void close() throws Exception {
        // close runs after every test, so every test must assign game.
        game.close();
    }

    @Test
    public void productsListsTheCatalogEntriesAskedFor() throws Exception {
        game = new StoreSession("facebook_cloud", true);
        // The unknown id is left out of the answer, so only GEMS comes back.
        game.bridge.localizedProducts("[\"" + GEMS + "\",\"no.such.product\"]");

        JSONObject answer = game.json("ProductsCallback", 1);
        assertEquals(0, answer.getInt("code"));
        JSONArray products = answer.getJSONArray("products");
        assertEquals(1, products.length());
        assertEquals(GEMS, products.getJSONObject(0).getString("productId"));
    }

    @Test
    public void anUnpaidPurchaseFailsWith53005AndNothingIsDelivered() throws Exception {
        game = new StoreSession("facebook_cloud", true);
        game.pay(GEMS, false);

        // An unpaid purchase on this channel answers 53005.
        assertEquals(53005, game.payment(0, 1).getInt("code"));
        // No pay info is recorded for the user on AccountServer, so nothing was delivered.
        assertNull(AccountServer.PAY_INFOS.get(game.bridge.getCurrentUserId()));
    }

    @Test
    public void aPayWhoseOrderCantBeCreatedAnswersTheFailure() throws Exception {
        game = new StoreSession("facebook_cloud", true);
        PaymentServer.stop(); // the order request finds no payment server
        game.pay(GEMS, false);

        // The failed order creation comes back as the pay answer, with code 10000.
        assertEquals(10000, game.payment(0, 1).getInt("code"));
    }

    @Test
    public void aPaidPurchaseIsVerifiedAndConsumed() throws Exception {
        game = new StoreSession("facebook_cloud", true);
        game.pay(GEMS, true);

        JSONObject result = game.payment(0, 1);
        assertEquals(0, result.getInt("code"));
        assertEquals(game.json("PurchasedCallback", 1).getString("orderId"), result.getJSONObject("order").getString("orderId"));
        // The store purchase behind the order's transactionId is marked consumed once it has been
        // verified.
        assertTrue(Store.issued(result.getJSONObject("order").getString("transactionId")).consumed);
    }

    @Test
    public void anOrderPaidButNotVerifiedIsRepairedByTheTimerOnceTheServerIsBack() throws Exception {
        game = new StoreSession("facebook_cloud", true);
        game.pay(GEMS, false); // the catalog is then at hand
        game.payment(0, 1);
        // The store purchase is paid, but the payment server is gone before the SDK verifies it,
        // so the second pay answer is 10000.
        game.payWithServerGoneBeforeVerification("facebook", GEMS);
        assertEquals(10000, game.payment(0, 2).getInt("code"));

        // Timers are stopped before the server returns. enterGame with the player then leads to
        // the repair answer read as repair result 1.
        StoreSession.stopTimers();
        PaymentServer.start();
        game.bridge.enterGame(StoreSession.PLAYER);
        JSONObject repaired = game.payment(1, 1);
        assertEquals(0, repaired.getInt("code"));
        // The repaired order is the one from the first PurchasedCallback.
        assertEquals(game.json("PurchasedCallback", 1).getString("orderId"), repaired.getJSONObject("order").getString("orderId"));
    }
}
