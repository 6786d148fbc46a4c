/*
 * Checks that one login and one delivered purchase reach every analytics path the SDK feeds: rows
 * collected by MbiServer, and the static event lists on FirebaseAnalytics, AppsFlyerLib,
 * PZAdjustHelper and AppEventsLogger. A purchase refused with 52003 must also produce an "eagle"
 * row. All lookups run after both payments and take the first match, so the order in which
 * backends record does not matter. MbiServer runs for each test and is stopped only after the
 * session is closed.
 */
package com.dravorio.sdk.analyze;

import static org.junit.Assert.assertEquals;
import static testsupport.StoreSession.GEMS;

import android.util.Pair;

import com.appsflyer.AppsFlyerLib;
import com.dravorio.sdk.adjust.PZAdjustHelper;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.MbiServer;
import testsupport.MbiRows;
import testsupport.StoreSession;

/** A login and a delivered payment reach every analytics backend; a failure is an "eagle" row. */
@RunWith(RobolectricTestRunner.class)
public class AnalyzeTest {

    /**
     * Created inside the test, so stop() closes whatever session it made.
     */
    private StoreSession game;

    @Before
    public void start() throws Exception {
        MbiServer.start();
    }

    @After
    public void stop() throws Exception {
        game.close();
        MbiServer.stop();
    }

    @Test
    public void aLoginAndADeliveredPaymentFanOutAndAProductNotOnSaleIsAnEagleRow() throws Exception {
        game = new StoreSession("google_play", true);
        String fpid = game.bridge.getCurrentUserId();
        // A product not on sale is tried first. Its 52003 answer comes first among the payment
        // answers and later shows up as the eagle row.
        game.pay("no.such.product", false);
        assertEquals(52003, game.payment(0, 1).getInt("code"));
        game.pay(GEMS, true);
        // The transactionId of the delivered order is the key that the payment row and the
        // purchase events must carry.
        String transactionId = game.payment(0, 2).getJSONObject("order").getString("transactionId");

        assertEquals(fpid, MbiRows.await("new_user").getString("user_id"));
        assertEquals(fpid, event(FirebaseAnalytics.EVENTS, "login").getString("fpid"));
        assertEquals(fpid, AppsFlyerLib.customerUserId);
        assertEquals(fpid, adjust("evlogin").get("user_id"));
        // Adjust gets the fpid twice: as user_id and inside callback_parameters.
        assertEquals(fpid, ((Map<?, ?>) adjust("evlogin").get("callback_parameters")).get("fpid"));

        JSONObject payment = MbiRows.await("payment").getJSONObject("detail");
        assertEquals(transactionId, payment.getString("transaction_id"));
        assertEquals(GEMS, payment.getString("iap_product_id"));
        assertEquals(transactionId, event(FirebaseAnalytics.EVENTS, "purchase").getString("transactionId"));
        assertEquals(transactionId, event(AppsFlyerLib.EVENTS, "af_purchase").get("af_receipt_id"));
        assertEquals(0.99, (Double) adjust("evpayment").get("revenue"), 0.001);
        // Only the last logged Facebook event is checked, which must be the purchase.
        AppEventsLogger.Event purchase = AppEventsLogger.LOGGED.get(AppEventsLogger.LOGGED.size() - 1);
        assertEquals("fb_mobile_purchase", purchase.name);
        assertEquals("USD", purchase.currency.getCurrencyCode());

        JSONObject eagle = MbiRows.await("pay");
        assertEquals("eagle", eagle.getString("event_tag"));
        // The eagle row's details repeat the refusal: error code, product and user.
        assertEquals(52003, eagle.getJSONObject("details").getInt("error_code"));
        assertEquals("no.such.product", eagle.getJSONObject("details").getString("product_id"));
        assertEquals(fpid, eagle.getJSONObject("details").getString("user_id"));
    }

    /**
     * Returns the second element of the first pair with that name. A missing name fails the test
     * instead of returning null.
     */
    private static <T> T event(Iterable<Pair<String, T>> events, String name) {
        for (Pair<String, T> e : events) {
            if (e.first.equals(name)) {
                return e.second;
            }
        }
        throw new AssertionError("no event " + name);
    }

    /**
     * Matches on the token key; the first hit wins.
     */
    private static Map<String, Object> adjust(String token) {
        for (Map<String, Object> e : PZAdjustHelper.EVENTS) {
            if (token.equals(e.get("token"))) {
                return e;
            }
        }
        throw new AssertionError("no Adjust event " + token);
    }
}
