package com.dravorio.sdk.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dravorio.sdk.account.PZAccount;
import com.dravorio.sdk.unity.PZUnityPlayerActivity;
import com.dravorio.sdk.unity.UnityBridge;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PushServer;
import testsupport.UnityRecorder;

/** Job 8: the push token reaches the game and, for a logged-in user, the push server; data messages reach the game. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private UnityRecorder unity;
    private PZUnityPlayerActivity host;
    private final UnityBridge bridge = new UnityBridge();

    @Before
    public void startGame() throws Exception {
        PushServer.start();
        unity = UnityRecorder.install();
        host = Robolectric.buildActivity(PZUnityPlayerActivity.class).setup().get();
        bridge.initNativeSDK("{}");
        unity.await("PassportInitCallback");
    }

    @After
    public void stop() {
        PushServer.stop();
        PZAccount.getInstance().getCurrentUserInfo().setUserId(null);
        // The upload's platform flag lasts for the process: back to FCM (an empty token sends nothing)
        FcmUtils.pushDeviceTokenTOServer("", true);
    }

    /** The device the push server keeps for the user, once it has come. */
    private static JSONObject device(long userId) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (PushServer.device(userId) != null) {
                return PushServer.device(userId);
            }
            Thread.sleep(10);
        }
        fail("no device for user " + userId);
        return null;
    }

    @Test
    public void fcmTokenReachesTheGameAndForALoggedInUserThePushServer() throws Exception {
        String token = unity.await("PushDeviceTokenCallback");
        JSONObject message = new JSONObject(bridge.getPushDeviceTokenMessage());
        assertEquals(token, message.getString("device_token"));
        assertEquals("gcm", message.getString("platform_type"));

        PZAccount.getInstance().getCurrentUserInfo().setUserId("4242");
        Robolectric.setupService(PZFirebaseMessagingService.class).onNewToken(token);
        JSONObject device = device(4242);
        assertEquals(token, device.getString("device_token"));
        assertEquals("gcm", device.getString("platform_type"));
    }

    @Test
    public void hmsTokenOnAHuaweiChannelGoesToThePushServerAsHms() throws Exception {
        PZAccount.getInstance().getCurrentUserInfo().setUserId("4243");
        PZFcmPush.getInstance().init(host, token -> { }, false);

        assertEquals("hms", device(4243).getString("platform_type"));
    }

    @Test
    public void dataMessagesReachTheGameButNotUninstallTracking() throws Exception {
        FirebaseMessagingService.deliver("{\"af-uinstall-tracking\":\"1\"}");
        FirebaseMessagingService.deliver("{\"notification_data\":\"reward=gems\",\"campaign\":\"weekly\"}");
        FirebaseMessagingService.deliver("{\"campaign\":\"weekly\"}");

        assertEquals("reward=gems", unity.await("RecvNotificationCallback", 1));
        assertEquals("{\"campaign\":\"weekly\"}", unity.await("RecvNotificationCallback", 2));
    }
}
