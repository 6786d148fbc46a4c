/*
 * Checks the start path. Building the host activity runs the SDK's application and registers the
 * host with PZPlatform. initNativeSDK then answers PassportInitCallback, and the bridge's getters
 * report the app, device, game and channel data it holds. Each test gets a new recorder and a
 * fully set up host, and a test calls init only when its checks depend on it.
 */
package com.dravorio.sdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.dravorio.sdk.PZApplication;
import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.account.Constants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.UnityRecorder;

/** The start path: the host starts the SDK, Unity initialises it and asks what it knows. */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeStartTest {

    private UnityRecorder unity;
    private PZUnityPlayerActivity host;
    private final UnityBridge bridge = new UnityBridge();

    @Before
    public void startHost() {
        unity = UnityRecorder.install();
        host = Robolectric.buildActivity(PZUnityPlayerActivity.class).setup().get();
    }

    @Test
    public void appStartRunsTheApplicationAndHandsTheHostToThePlatform() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof PZApplication);
        // Same instance, not just an equal one: the platform must hold the running host itself.
        assertSame(host, PZPlatform.getInstance().getActivity());
    }

    @Test
    public void initAnswersPassportInitAlsoForAConfigThatIsNotJsonAndTakesTheGamesServerUrls() throws Exception {
        // Even a config that is not JSON must still answer code 0.
        bridge.initNativeSDK("not json");
        assertEquals(0, new JSONObject(unity.await("PassportInitCallback")).getInt("code"));

        // A passportUrl from the game replaces the base of the account login URL; the answer
        // checked is the second PassportInitCallback.
        bridge.initNativeSDK("{\"passportUrl\":\"http://127.0.0.1:18999\"}");
        assertEquals(0, new JSONObject(unity.await("PassportInitCallback", 2)).getInt("code"));
        assertTrue(Constants.accountLoginUrl().startsWith("http://127.0.0.1:18999/"));
    }

    @Test
    public void exitAndTheBackKeyAnswerExit() throws Exception {
        // exit and the back key each send ExitCallback; index 2 reads the back key's answer, and
        // onKeyDown returning true shows the key was taken.
        bridge.exit();
        assertTrue(host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        assertEquals("exit", new JSONObject(unity.await("ExitCallback", 2)).getString("message"));
    }

    @Test
    public void enterGameAndGameInfoReachTheAppDataAndThePaymentCallbackId() throws Exception {
        bridge.initNativeSDK("{}");
        // The test expects language and gameVersion to appear in the KPI attributes as lang and
        // game_version, playerId as game_uid, and serverId as the payment callback id.
        bridge.setGameInfo("{\"gameVersion\":\"1.2.0\",\"resVersion\":\"7\",\"language\":\"fr\"}");
        bridge.enterGame("{\"playerName\":\"Ana\",\"playerId\":\"9001\",\"serverId\":\"s1\",\"level\":\"3\","
                + "\"vipLevel\":\"0\",\"createTime\":1700000000}");

        JSONObject kpi = new JSONObject(bridge.getKPIAttrs());
        assertEquals("fr", kpi.getString("lang"));
        assertEquals("1.2.0", kpi.getString("game_version"));
        assertEquals("9001", new JSONObject(bridge.getMBIProperties()).getString("game_uid"));
        assertEquals("s1", PZPlatform.getInstance().getConfig().getCallbackId());
    }

    @Test
    public void deviceAndAppInfoAreRealValues() {
        bridge.initNativeSDK("{}");

        assertEquals("1.0.0", bridge.getAppVersion());
        assertEquals("google_play", bridge.getChannelName());
        assertEquals("2.0.24", bridge.getUnityBridgeVersion());
        assertFalse(bridge.getSDKVersion().isEmpty());
        String deviceId = bridge.getDeviceId();
        assertFalse(deviceId.isEmpty());
        // Two calls must return the same id, so the id stays stable rather than being made afresh
        // on each call.
        assertEquals(deviceId, bridge.getDeviceId());
    }
}
