/*
 * Brings up a game session for the store tests. The constructor starts the account and payment
 * servers, clears the statics a new process wouldn't have, sets the channel, builds the host and
 * initialises the SDK against the servers, optionally logging in and entering the game. pay,
 * payment and payWithServerGoneBeforeVerification drive and read purchases through UnityBridge and
 * UnityRecorder. end destroys the host and cancels the payment helpers' timers; close does the
 * same and also stops both servers.
 */
package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dravorio.sdk.BasePlatform;
import com.dravorio.sdk.payment.facebook.PZFacebookIapHelper;
import com.dravorio.sdk.payment.huawei.PZHuaweiIapHelper;
import com.dravorio.sdk.payment.samsung.PZSamsungIabHelper;
import com.dravorio.sdk.unity.PZUnityPlayerActivity;
import com.dravorio.sdk.unity.UnityBridge;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.PZNetUtils;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.AccountServer;
import standin.PaymentServer;
import standin.Store;

/**
 * A game built for one payment channel (Puzzle.channel), started as a new process starts it: both
 * servers up, the host, the SDK initialised and, when asked, a guest logged in and in the game.
 */
public final class StoreSession {

    /**
     * This is the product id used by the purchase tests; PLAYER is the enterGame argument.
     */
    public static final String GEMS = "com.dravorio.gems.100";
    public static final String PLAYER = "{\"playerId\":\"9001\",\"serverId\":\"s1\"}";

    /**
     * Installed in a field initialiser, so it runs before the constructor body and before the host
     * exists.
     */
    public final UnityRecorder unity = UnityRecorder.install();
    public final UnityBridge bridge = new UnityBridge();
    private final ActivityController<PZUnityPlayerActivity> host;

    public StoreSession(String channel, boolean login) throws Exception {
        AccountServer.start();
        PaymentServer.start();
        // A new process: nobody logged in or in the game yet, on the channel of this build.
        set(Class.forName("com.dravorio.sdk.account.AccountRequest"), null, "currentUserInfo", null);
        set(BasePlatform.class, null, "mPlayer", null);
        set(PZNetUtils.NetWorkChangeReceiver.class, null, "sReceiver", null);
        set(PZChannelConfig.class, PZChannelConfig.getInstance(), "channel", channel);
        // The host is built after the statics are cleared and the channel is set, so its setup
        // sees the new-process state.
        host = Robolectric.buildActivity(PZUnityPlayerActivity.class).setup();
        bridge.initNativeSDK("{\"passportUrl\":\"http://127.0.0.1:" + AccountServer.PORT
                + "\",\"paymentUrl\":\"http://127.0.0.1:" + PaymentServer.PORT + "\"}");
        // The constructor returns only once initialisation has answered, and when logging in, only
        // once the first PassportCallback had code 0.
        unity.await("PassportInitCallback");
        if (login) {
            bridge.login(1);
            assertEquals(0, json("PassportCallback", 1).getJSONObject("result").getInt("code"));
            bridge.enterGame(PLAYER);
        }
    }

    public JSONObject json(String method, int n) throws Exception {
        return new JSONObject(unity.await(method, n));
    }

    /** The n-th PaymentCallback of that type (0 pay, 1 repair): its result. */
    public JSONObject payment(int type, int n) throws Exception {
        // Walks PaymentCallback messages 1, 2, ... in order, counting down n only on the asked
        // type; for example, payment(1, 1) skips pay answers until the first repair. Each json
        // call waits up to ten seconds for the next message, so a missing one fails there.
        for (int i = 1; ; i++) {
            JSONObject message = json("PaymentCallback", i);
            if (message.getInt("type") == type && --n == 0) {
                return message.getJSONObject("result");
            }
        }
    }

    public void pay(String productId, boolean paid) {
        if (paid) {
            Store.payNextPurchase();
        }
        bridge.pay("{\"productId\":\"" + productId + "\",\"currency\":\"USD\",\"amount\":\"0.99\",\"payload\":\"chest-1\"}");
    }

    /**
     * Pays for a product already listed (so no catalog answer is awaited) and stops the payment
     * server once the store has taken the money, before the purchase's answer reaches the SDK.
     */
    public void payWithServerGoneBeforeVerification(String store, String productId) throws Exception {
        // These are the purchase tokens the store already holds before the new purchase.
        Set<String> before = tokens(store);
        pay(productId, true);
        long deadline = System.currentTimeMillis() + 10000;
        // Loops until a token appears that wasn't there before, meaning Store recorded the sale,
        // and fails after ten seconds.
        while (before.containsAll(tokens(store))) {
            if (System.currentTimeMillis() > deadline) {
                fail("the store sold nothing");
            }
            Thread.sleep(10);
        }
        // The server is stopped here, so any request the SDK makes afterwards finds no payment
        // server.
        PaymentServer.stop();
    }

    private static Set<String> tokens(String store) {
        Set<String> out = new HashSet<>();
        for (Store.Purchase p : Store.owned(store)) {
            out.add(p.token);
        }
        return out;
    }

    /** The process ends: the host is destroyed, and the payment helpers' timers go with it. */
    public void end() throws Exception {
        // Robolectric drives the activity through pause, stop and destroy, as when the process
        // ends.
        host.pause().stop().destroy();
        stopTimers();
    }

    /**
     * Stops the Facebook, Huawei and Samsung retry timers (which nothing in the SDK stops), so that
     * the next enterGame starts them again, first tick one second later: java.util.Timer runs on
     * the wall clock, which Robolectric's clock doesn't move.
     */
    public static void stopTimers() throws Exception {
        for (Object helper : new Object[]{PZFacebookIapHelper.getInstance(), PZHuaweiIapHelper.getInstance(), PZSamsungIabHelper.getInstance()}) {
            Field field = helper.getClass().getDeclaredField("timer");
            field.setAccessible(true);
            // A helper without a running timer has null here and is skipped. A cancelled timer's
            // field is set to null so that a new one can be made.
            if (field.get(helper) != null) {
                ((Timer) field.get(helper)).cancel();
                field.set(helper, null);
            }
        }
    }

    /** Ends the process and stops both servers. */
    public void close() throws Exception {
        // end runs first, so the host is gone before the servers it talks to stop.
        end();
        PaymentServer.stop();
        AccountServer.stop();
    }

    private static void set(Class<?> cls, Object target, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
