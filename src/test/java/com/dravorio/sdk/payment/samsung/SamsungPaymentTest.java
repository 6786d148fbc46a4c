/*
 * Runs a Samsung channel through the SDK's payment flow via StoreSession: product lookup, an
 * unpaid purchase after a pay for an unlisted product, an order that cannot be created, and a paid
 * purchase verified then consumed. The last test pays with the payment server gone before
 * verification, brings the server back, and checks that enterGame repairs and consumes the
 * purchase. payment(0, n) reads pay answers and payment(1, n) reads repair answers. Every test
 * builds its own session, and close in @After takes it down.
 */
package com.dravorio.sdk.payment.samsung;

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

/** A Samsung channel: products, pay and repair through UnityBridge. */
@RunWith(RobolectricTestRunner.class)
public class SamsungPaymentTest {

    private StoreSession game;

    @After
    public void close() throws Exception {
        game.close();
    }

    @Test
    public void productsListsTheProductsAskedFor() throws Exception {
        game = new StoreSession("samsung", true);
        // The unknown id is left out, so the answer holds GEMS only.
        game.bridge.localizedProducts("[\"" + GEMS + "\",\"no.such.product\"]");

        JSONObject answer = game.json("ProductsCallback", 1);
        assertEquals(0, answer.getInt("code"));
        JSONArray products = answer.getJSONArray("products");
        assertEquals(1, products.length());
        assertEquals(GEMS, products.getJSONObject(0).getString("productId"));
    }

    @Test
    public void anUnpaidPurchaseIsCancelledAndNothingIsDeliveredEvenAfterAPayForAProductNotOnSale() throws Exception {
        game = new StoreSession("samsung", true);
        game.bridge.localizedProducts("[\"" + GEMS + "\"]");
        // The lookup finishes first, so only GEMS counts as on sale when the pays start.
        game.unity.await("ProductsCallback");
        game.pay("no.such.product", false); // not among the products listed: no answer, as the code does
        game.pay(GEMS, false);

        // The unlisted product sends no answer, so pay answer 1 belongs to the GEMS purchase. Left
        // unpaid, it answers 1.
        assertEquals(1, game.payment(0, 1).getInt("code"));
        // No pay info is recorded for the user on AccountServer, so nothing was delivered.
        assertNull(AccountServer.PAY_INFOS.get(game.bridge.getCurrentUserId()));
    }

    @Test
    public void aPayWhoseOrderCantBeCreatedAnswersTheFailure() throws Exception {
        game = new StoreSession("samsung", true);
        PaymentServer.stop(); // the order request finds no payment server
        game.pay(GEMS, false);

        // A missing payment server makes order creation fail, and the pay answers 10000.
        assertEquals(10000, game.payment(0, 1).getInt("code"));
    }

    @Test
    public void aPaidPurchaseIsVerifiedThenConsumed() throws Exception {
        game = new StoreSession("samsung", true);
        game.pay(GEMS, true);

        JSONObject result = game.payment(0, 1);
        assertEquals(0, result.getInt("code"));
        assertEquals(game.json("PurchasedCallback", 1).getString("orderId"), result.getJSONObject("order").getString("orderId"));
        // The store purchase behind the order's transactionId is consumed after verification.
        assertTrue(Store.issued(result.getJSONObject("order").getString("transactionId")).consumed);
    }

    @Test
    public void anOrderPaidButNotVerifiedIsRepairedAtEnterGameOnceTheServerIsBack() throws Exception {
        game = new StoreSession("samsung", true);
        game.bridge.localizedProducts("[\"" + GEMS + "\"]");
        game.unity.await("ProductsCallback");
        // The store purchase is paid, but the payment server is gone before the SDK can verify it,
        // so pay answer 1 is 10000.
        game.payWithServerGoneBeforeVerification("samsung", GEMS);
        JSONObject failed = game.payment(0, 1);
        assertEquals(10000, failed.getInt("code"));

        PaymentServer.start();
        // With the server back, enterGame with the player starts the repair, read as repair answer
        // 1.
        game.bridge.enterGame(StoreSession.PLAYER);
        JSONObject repaired = game.payment(1, 1);
        assertEquals(0, repaired.getInt("code"));
        assertEquals(game.json("PurchasedCallback", 1).getString("orderId"), repaired.getJSONObject("order").getString("orderId"));
        // The repaired order is the one from the first PurchasedCallback, and its store purchase
        // is now consumed.
        assertTrue(Store.issued(repaired.getJSONObject("order").getString("transactionId")).consumed);
    }
}
