/*
 * Runs one long scenario in a process where nobody has logged in yet. A bind before login is
 * refused, a guest login succeeds, and an offline session login answers with the stored user and
 * runs again when the network returns. A new host works after initNativeSDK, and a stopped server
 * answers 20000 until a config without offline mode makes it 10000. Answers are read strictly in
 * order through passport(). Network changes go through the ConnectivityManager shadow and a
 * CONNECTIVITY_ACTION broadcast.
 */
package com.dravorio.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dravorio.sdk.unity.PZUnityPlayerActivity;
import com.dravorio.sdk.unity.UnityBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.AccountServer;
import testsupport.UnityRecorder;

/**
 * The game in a new process: nobody has logged in yet, and the SDK registers its network receiver
 * with this application; later the host goes and comes back. The SDK's statics last for the
 * process (a JVM per test class), so this class holds this one test.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeFirstStartTest {

    /**
     * Installed when the test object is built, before the SDK runs in this process, so no message
     * is missed.
     */
    private final UnityRecorder unity = UnityRecorder.install();
    private final UnityBridge bridge = new UnityBridge();
    private int answers;

    @After
    public void stopServer() {
        AccountServer.stop();
    }

    /** The result of the next PassportCallback. */
    private JSONObject passport() throws Exception {
        return new JSONObject(unity.await("PassportCallback", ++answers)).getJSONObject("result");
    }

    /** The device's network comes or goes, as Android tells the app. */
    private void network(boolean on) {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network is how Android reports no connection, and the CONNECTED wifi info
        // gives one.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        // Changing the shadow alone notifies nobody; the broadcast reaches the receiver registered
        // with the application.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void bindBeforeLoginIsRefusedOfflineLoginGivesTheLocalUserAndLoginRunsAgainWhenNetworkOrHostComeBack()
            throws Exception {
        AccountServer.start();
        ActivityController<PZUnityPlayerActivity> host = Robolectric.buildActivity(PZUnityPlayerActivity.class).setup();
        bridge.initNativeSDK(UnityBridgeAccountTest.GAME_CONFIG);
        bridge.bindAccount(13, false);
        // A bind before any login answers 21001 straight away, with no sign-in screen to answer.
        assertEquals(21001, passport().getInt("code"));
        bridge.login(1);
        String fpId = passport().getJSONObject("user").getString("fpId");

        network(false);
        bridge.login(0);
        JSONObject offline = passport();
        // Offline, login(0) answers 20000 and still returns the guest's fpId.
        assertEquals(20000, offline.getInt("code"));
        assertEquals(fpId, offline.getJSONObject("user").getString("fpId"));
        network(true);
        // Turning the network back on needs no further call to produce another answer: code 0 for
        // the same user, because the login runs again.
        JSONObject back = passport();
        assertEquals(0, back.getInt("code"));
        assertEquals(fpId, back.getJSONObject("user").getString("fpId"));

        host.pause().stop().destroy(); // the host goes and comes back in the same process
        host = Robolectric.buildActivity(PZUnityPlayerActivity.class).setup();
        bridge.initNativeSDK(UnityBridgeAccountTest.GAME_CONFIG);
        // The guest is still logged in, so this bind goes ahead. Its sign-in result must go to the
        // new host, the one that started the screen.
        bridge.bindAccount(13, false);
        shadowOf(host.get()).receiveResult(shadowOf(host.get()).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent());
        assertEquals(0, passport().getInt("code"));

        AccountServer.stop();
        bridge.login(0);
        // Server gone but network up: the session login still answers 20000.
        assertEquals(20000, passport().getInt("code"));
        // The account process takes its config once a host; a game built without
        // Puzzle.offlineEnable hands it this one.
        AccountConfig withoutOffline = new AccountConfig();
        withoutOffline.setGameId("1001");
        AccountProcess.getInstance().initialize(withoutOffline);
        bridge.login(0);
        // With only a game id configured, the same failed session login answers 10000.
        assertEquals(10000, passport().getInt("code"));
    }
}
