/*
 * Drives the account features the way Unity would, through UnityBridge against the AccountServer
 * that GAME_CONFIG names, and reads every answer from UnityRecorder. Each test gets a fresh
 * server, recorder, host activity and bridge, and starts only after PassportInitCallback arrives.
 * PassportCallback answers are consumed strictly in order through passport(). A step that yields
 * no answer must not be followed by passport(), and a step that yields one must be. signIn plays a
 * sign-in screen's activity result back to the host.
 */
package com.dravorio.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dravorio.sdk.unity.PZUnityPlayerActivity;
import com.dravorio.sdk.unity.UnityBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.AccountServer;
import testsupport.UnityRecorder;

/** The account jobs, from Unity's calls through the SDK to the account server stand-in and back. */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeAccountTest {

    /** What the game hands initNativeSDK: its account server. */
    static final String GAME_CONFIG = "{\"passportUrl\":\"http://127.0.0.1:18081\"}";

    private UnityRecorder unity;
    private Activity host;
    private final UnityBridge bridge = new UnityBridge();
    /**
     * Count of PassportCallback answers already consumed; PassportInitCallback is not counted.
     */
    private int answers;

    @Before
    public void startGame() throws Exception {
        // Started first, so the server is listening before the SDK sends anything to passportUrl.
        AccountServer.start();
        unity = UnityRecorder.install();
        // setup() takes the host through create, start and resume before the SDK is initialized
        // against it.
        host = Robolectric.buildActivity(PZUnityPlayerActivity.class).setup().get();
        bridge.initNativeSDK(GAME_CONFIG);
        unity.await("PassportInitCallback");
    }

    @After
    public void stopServer() {
        AccountServer.stop();
    }

    /** The next PassportCallback: {type, result{code, message, user}}. */
    private JSONObject passport() throws Exception {
        // The counter is raised before awaiting, so the first call asks for answer 1, the next for
        // 2, and so on across the test.
        return new JSONObject(unity.await("PassportCallback", ++answers));
    }

    private JSONObject user(JSONObject answer, int type) throws Exception {
        // Both checks pass the whole answer as the failure message, so a mismatch shows what the
        // SDK actually sent.
        assertEquals(answer.toString(), type, answer.getInt("type"));
        assertEquals(answer.toString(), 0, answer.getJSONObject("result").getInt("code"));
        return answer.getJSONObject("result").getJSONObject("user");
    }

    /** The network's sign-in screen, which the SDK started, ends with that result. */
    private void signIn(int resultCode) {
        // Runs the work posted to the main looper, so the sign-in activity has been started before
        // it is looked up; otherwise none would be found.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, resultCode, new Intent());
    }

    @Test
    public void guestLoginThenSessionLoginAlsoAfterASecondStartOfTheHost() throws Exception {
        bridge.login(19); // a type the SDK doesn't offer: no answer, and the next login still runs
        bridge.login(1);
        // A login of type 1 answers with type 0. Its fpId becomes the reference for the session
        // logins below.
        String fpId = user(passport(), 0).getString("fpId");
        bridge.login(0);
        JSONObject session = passport();
        assertEquals(fpId, user(session, 0).getString("fpId"));
        assertTrue(session.toString(), session.getJSONObject("result").getString("message").contains("Session Login"));

        // A new host and a new UnityBridge in the same process still give the same fpId on a
        // session login; the answer counter keeps running, so this is answer 3.
        host = Robolectric.buildActivity(PZUnityPlayerActivity.class).setup().get();
        UnityBridge again = new UnityBridge();
        again.initNativeSDK(GAME_CONFIG);
        again.login(0);
        session = passport();
        assertEquals(fpId, user(session, 0).getString("fpId"));
        assertTrue(session.toString(), session.getJSONObject("result").getString("message").contains("Session Login"));
    }

    @Test
    public void theSessionKeyOfALoginStaysOutOfTheDeviceLog() throws Exception {
        bridge.login(1);
        String sessionKey = user(passport(), 0).getString("sessionKey");
        bridge.login(0);
        user(passport(), 0);
        // Checks every line Robolectric captured during the test, the session login included.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(sessionKey));
        }
    }

    @Test
    public void loginByClientIdAndQueriesAnswerTheLoggedInUser() throws Exception {
        // Before any login, the offline user already has a clientId.
        assertFalse(new JSONObject(bridge.getOfflineUser()).getString("clientId").isEmpty());
        bridge.login("device-7");
        JSONObject user = user(passport(), 0);

        assertEquals(user.getString("fpId"), bridge.getCurrentUserId());
        assertEquals(user.getString("clientId"), bridge.getCurrentClientId());
        // The offline user spells the key fpid, while the login answer uses fpId.
        assertEquals(user.getString("fpId"), new JSONObject(bridge.getOfflineUser()).getString("fpid"));
        assertFalse(bridge.isBound(13));
    }

    @Test
    public void socialLoginThroughEachNetworkLogsIntoTheAccountBoundToIt() throws Exception {
        // Each network is disconnected before its login, so every login goes through the sign-in
        // screen that signIn answers.
        bridge.disconnect(12);
        bridge.login(12);
        signIn(Activity.RESULT_CANCELED);
        // A cancelled sign-in still uses up one answer, with code 47001.
        assertEquals(47001, passport().getJSONObject("result").getInt("code"));

        List<String> accounts = new ArrayList<>();
        for (int type : new int[]{10, 12, 13, 15, 21}) {
            bridge.disconnect(type);
            bridge.login(type);
            signIn(Activity.RESULT_OK);
            accounts.add(user(passport(), 0).getString("fpId"));
            assertTrue("bound " + type, bridge.isBound(type));
        }
        // Type 12 stays connected after the logins through the networks that followed it.
        assertTrue(bridge.isConnected(12));

        // A second login through 21, without disconnecting first, returns accounts.get(4), the
        // account that 21 was bound to in the loop.
        bridge.login(21);
        signIn(Activity.RESULT_OK);
        assertEquals(accounts.get(4), user(passport(), 0).getString("fpId"));
        // Five logins through five networks gave five different accounts.
        assertEquals(5, accounts.stream().distinct().count());
    }

    @Test
    public void bindUpdateSwitchUnbindAndReset() throws Exception {
        bridge.login(1);
        JSONObject guest = user(passport(), 0);
        bridge.bindAccount(13, false);
        signIn(Activity.RESULT_OK);
        // After a bind, the answer is type 3 and the user carries an entry for the bound network.
        assertTrue(user(passport(), 3).has("google"));
        bridge.bindAccount(10, false);
        signIn(Activity.RESULT_OK);
        JSONObject bound = user(passport(), 3);
        assertTrue(bound.getJSONObject("facebook").getString("token").startsWith("facebook."));
        // Binding the second network leaves the first network's token untouched.
        assertFalse(bound.getJSONObject("google").optString("token").startsWith("facebook."));
        // updateBind needs no sign-in screen and still answers type 3 for the guest.
        bridge.updateBind(13);
        assertEquals(guest.getString("fpId"), user(passport(), 3).getString("fpId"));

        bridge.switchAccount(15, false);
        signIn(Activity.RESULT_OK);
        // A switch answers type 2 with a different account.
        JSONObject twitter = user(passport(), 2);
        assertNotEquals(guest.getString("fpId"), twitter.getString("fpId"));
        bridge.bindAccount(13, true);
        // The bind with true, made while in the switched-to account, opens no sign-in screen. It
        // answers 20018, and its user is the guest account that already holds the type 13 binding.
        JSONObject conflict = passport().getJSONObject("result");
        assertEquals(20018, conflict.getInt("code"));
        assertEquals(guest.getString("fpId"), conflict.getJSONObject("user").getString("fpId"));
        assertEquals(guest.getString("clientId"), conflict.getJSONObject("user").getString("clientId"));

        bridge.unbindAccount(15);
        signIn(Activity.RESULT_OK);
        // An unbind answers type 5 with the network gone from the user.
        assertFalse(user(passport(), 5).has("twitter"));
        assertFalse(bridge.isBound(15));

        bridge.resetAccount();
        // A reset answers type 1 with a new clientId and isNew set. Given a clientId, the reset
        // uses that one.
        JSONObject fresh = user(passport(), 1);
        assertNotEquals(twitter.getString("clientId"), fresh.getString("clientId"));
        assertTrue(fresh.getBoolean("isNew"));
        bridge.resetAccount("device-7");
        assertEquals("device-7", user(passport(), 1).getString("clientId"));
    }

    @Test
    public void historyOrdersListTheOrdersDeliveredToTheAccount() throws Exception {
        bridge.login(1);
        String fpId = user(passport(), 0).getString("fpId");
        List<JSONObject> paid = new ArrayList<>();
        paid.add(new JSONObject("{\"order_id\":\"o-1\",\"product_id\":\"gems_100\",\"transaction_id\":\"t-1\","
                + "\"payload\":\"p\",\"amount\":\"0.99\",\"currency\":\"USD\"}"));
        // PAY_INFOS is keyed by fpId, and finally removes the entry so later tests see no orders.
        AccountServer.PAY_INFOS.put(fpId, paid);
        try {
            bridge.historyOrders(1);
            JSONObject answer = new JSONObject(unity.await("HistoryOrdersCallback"));
            assertEquals(0, answer.getInt("code"));
            JSONObject order = answer.getJSONArray("orders").getJSONObject(0);
            // The server's snake_case order fields come back in camelCase, and the amount string
            // "0.99" comes back as a number.
            assertEquals("o-1", order.getString("orderId"));
            assertEquals("gems_100", order.getString("productId"));
            assertEquals(0.99, order.getDouble("amount"), 0.001);
        } finally {
            AccountServer.PAY_INFOS.remove(fpId);
        }
    }
}
