/*
 * Checks that the SDK's push token reaches the game through UnityRecorder and, after a guest
 * login, reaches PushServer, and that Firebase or HMS data messages reach the game as
 * RecvNotificationCallback. Every test starts the host activity and initialises the SDK first,
 * waiting for PassportInitCallback. The login helper starts both servers, because the token upload
 * only follows a login. The token platform flags live in process-wide state, so stop resets them
 * to FCM after each test and the tests can run in any order.
 */
package com.dravorio.sdk.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dravorio.sdk.unity.PZUnityPlayerActivity;
import com.dravorio.sdk.unity.UnityBridge;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.huawei.hms.push.HmsMessageService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AccountServer;
import standin.PushServer;
import testsupport.UnityRecorder;

/** The push token reaches the game and, once the user logs in, the push server; data messages reach the game. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private UnityRecorder unity;
    private PZUnityPlayerActivity host;
    /**
     * Each test instance has its own bridge, but the push state it drives sits in the PZFcmPush
     * singleton and in FcmUtils, and that state is shared by all tests.
     */
    private final UnityBridge bridge = new UnityBridge();

    @Before
    public void startGame() throws Exception {
        unity = UnityRecorder.install();
        host = Robolectric.buildActivity(PZUnityPlayerActivity.class).setup().get();
        // Init takes its settings as JSON. Awaiting PassportInitCallback makes sure init has
        // finished before a test logs in or asks for the token.
        bridge.initNativeSDK("{\"passportUrl\":\"http://127.0.0.1:18081\"}");
        unity.await("PassportInitCallback");
    }

    @After
    public void stop() {
        // Both servers are stopped even in tests that never started them.
        PushServer.stop();
        AccountServer.stop();
        // The upload's and the token message's platform flags last for the process: back to FCM
        // (an empty token sends nothing)
        FcmUtils.pushDeviceTokenTOServer("", true);
        // The HMS test passes false to init, so this restores the FCM path for the next test's
        // init.
        PZFcmPush.getInstance().isGcm = true;
    }

    /** With the push and account servers up, a guest login; gives the user's id. */
    private long login() throws Exception {
        PushServer.start();
        AccountServer.start();
        bridge.login(1);
        // The servers must be up before login, because the token upload follows it. The user id is
        // read from result.user.fpId in the PassportCallback JSON.
        return new JSONObject(unity.await("PassportCallback")).getJSONObject("result").getJSONObject("user").getLong("fpId");
    }

    /** The device the push server keeps for the user, once one of that platform has come. */
    private static JSONObject device(long userId, String platform) throws InterruptedException {
        // The upload runs off the test thread, so this polls up to 500 times at 10 ms each, about
        // five seconds. Every round first idles the main looper so that posted callbacks run.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            JSONObject device = PushServer.DEVICES.get(userId);
            // A device of another platform can already be stored for the user, such as gcm before
            // the HMS token arrives, so only the platform asked for ends the wait.
            if (device != null && device.optString("platform_type").equals(platform)) {
                return device;
            }
            Thread.sleep(10);
        }
        fail("no " + platform + " device for user " + userId);
        // fail throws, so this return is only reached by the compiler's reckoning.
        return null;
    }

    @Test
    public void fcmTokenReachesTheGameAndAfterLoginThePushServer() throws Exception {
        // No call asks for this token: it arrives by itself once startGame has run.
        String token = unity.await("PushDeviceTokenCallback");
        JSONObject message = new JSONObject(bridge.getPushDeviceTokenMessage());
        assertEquals(token, message.getString("device_token"));
        assertEquals("gcm", message.getString("platform_type"));
        String[] again = new String[1];
        // A second init must hand back the same token. again[0] is checked right after the call,
        // so the listener has to run before init returns.
        PZFcmPush.getInstance().init(host, t -> again[0] = t, true);
        assertEquals(token, again[0]);

        // The token reaches PushServer only after login, and it is stored there as gcm.
        assertEquals(token, device(login(), "gcm").getString("device_token"));
    }

    @Test
    public void hmsTokenOnAHuaweiChannelGoesToThePushServerAsHmsAndItsDataMessagesReachTheGame() throws Exception {
        long user = login();
        // Passing false to init after login gets an HMS token. The empty listener ignores it, and
        // the test reads the token from the push server instead.
        PZFcmPush.getInstance().init(host, token -> { }, false);

        String token = device(user, "hms").getString("device_token");
        assertFalse(token.isEmpty());
        JSONObject message = new JSONObject(bridge.getPushDeviceTokenMessage());
        assertEquals("hms", message.getString("platform_type"));
        assertEquals(token, message.getString("device_token"));
        // An HMS message with notification_data passes only that field's value to the game.
        HmsMessageService.deliver("{\"notification_data\":\"reward=coins\"}");
        assertEquals("reward=coins", unity.await("RecvNotificationCallback"));
    }

    @Test
    public void dataMessagesReachTheGameButNotUninstallTracking() throws Exception {
        // The first message carries the uninstall-tracking key and must not reach the game. If it
        // did, the numbered awaits below would each pick up the wrong callback.
        FirebaseMessagingService.deliver("{\"af-uinstall-tracking\":\"1\"}");
        FirebaseMessagingService.deliver("{\"notification_data\":\"reward=gems\",\"campaign\":\"weekly\"}");
        FirebaseMessagingService.deliver("{\"campaign\":\"weekly\"}");

        assertEquals("reward=gems", unity.await("RecvNotificationCallback", 1));
        // With no notification_data, the game gets the whole data map as JSON.
        assertEquals("{\"campaign\":\"weekly\"}", unity.await("RecvNotificationCallback", 2));
    }
}
