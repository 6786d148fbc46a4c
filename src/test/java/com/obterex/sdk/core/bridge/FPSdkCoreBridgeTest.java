package com.obterex.sdk.core.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.obterex.sdk.core.FPSDK;
import com.obterex.sdk.core.activity.FPUnityPlayerActivity;
import com.obterex.sdk.core.log.ILogAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.UnityRecorder;

/** The core bridge on its host: init, device information, deep links, dialogs, events. */
@RunWith(RobolectricTestRunner.class)
public class FPSdkCoreBridgeTest {

    private UnityRecorder unity;
    private ActivityController<FPUnityPlayerActivity> host;

    @Before
    public void startHost() {
        unity = UnityRecorder.install();
        host = Robolectric.buildActivity(FPUnityPlayerActivity.class).setup();
        FPSdkCoreBridge.setGameObjectName("FPSDKCallback");
    }

    @Test
    public void initSyncsTheServerClockBeforeKeepingTheInstallTime() {
        FPSDK.getAppContext().getSharedPreferences("fp_sdk__core_pref", Context.MODE_PRIVATE).edit().clear().commit();
        FPSdkCoreBridge.setDebug(true);
        FPSdkCoreBridge.init("{\"serverTime\":1765000000000}");

        long installTs = FPSDK.getAppContext().getSharedPreferences("fp_sdk__core_pref", Context.MODE_PRIVATE)
                .getLong("FP_SDK__APP_INSTALL_TS", -1);
        assertTrue("install time " + installTs, installTs >= 1765000000000L && installTs < 1765000060000L);
        assertTrue(FPSdkCoreBridge.getLocalConfig().contains("\"packageChannel\""));
    }

    @Test
    public void deviceInformationIsAnsweredAtOnce() {
        assertEquals("android", FPSdkCoreBridge.getOS());
        assertEquals("35", FPSdkCoreBridge.getOsVersion());
        assertTrue(FPSdkCoreBridge.getDeviceId().matches("[0-9a-f]{32}"));
        assertTrue(FPSdkCoreBridge.getDeviceTimeZone().matches("[+-]\\d\\d:\\d\\d"));
        assertTrue(FPSdkCoreBridge.getResolution().matches("\\d+\\*\\d+ \\(~\\d+ ppi density\\)"));
        assertTrue(FPSdkCoreBridge.isGooglePlayServicesAvailable());
    }

    @Test
    public void gaidDeviceLevelAndCpuFrequencyComeBackToUnity() throws Exception {
        FPSdkCoreBridge.getGaid();
        FPSdkCoreBridge.getDeviceLevel();
        FPSdkCoreBridge.getCPUMaxFreq();

        Set<String> keys = new HashSet<>();
        for (int i = 1; i <= 3; i++) {
            keys.add(new JSONObject(unity.await("FPSDKCoreDeviceInfoCallback", i)).keys().next());
        }
        assertEquals(Set.of("gaid", "deviceLevel", "CPUMaxFreqKHz"), keys);
    }

    @Test
    public void aDeepLinkReachesUnityOnResumeAndAgainForALaterHandler() {
        FPSdkCoreBridge.setDeepLinkHandler();
        host.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mygame://reward?id=7"))).resume();

        assertEquals("mygame://reward?id=7", unity.await("FPSDKCoreReceiveDeepLinkCallback"));
        FPSdkCoreBridge.setDeepLinkHandler();
        assertEquals("mygame://reward?id=7", unity.await("FPSDKCoreReceiveDeepLinkCallback", 2));
    }

    @Test
    public void displayDialogShowsItOnTheHost() {
        FPSdkCoreBridge.displayDialog("Update", "A new version is ready.", "OK", "Later");
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Update", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void eventsReachTheLogAgentOnceOneIsSet() {
        FPSdkCoreBridge.traceEvent("level_up", "1001", "{\"level\":5}");
        List<Object[]> traced = new ArrayList<>();
        FPSDK.setLogAgent(new ILogAgent() {
            @Override
            public void init(Context ctx, String gameId) {
            }

            @Override
            public void setExtData(String key, Object value) {
                traced.add(new Object[]{key, value});
            }

            @Override
            public void traceEvent(String event, String tag, Map<String, Object> param) {
                traced.add(new Object[]{event, tag, param});
            }
        });
        FPSdkCoreBridge.traceEvent("", "1001", null);
        FPSdkCoreBridge.traceEvent("level_up", "1001", "{\"level\":5}");
        FPSdkCoreBridge.setLogAgentExtData("channel", "google_play");

        assertEquals(2, traced.size());
        assertEquals("level_up 1001 5", traced.get(0)[0] + " " + traced.get(0)[1] + " " + ((Map<?, ?>) traced.get(0)[2]).get("level"));
        assertEquals("google_play", traced.get(1)[1]);
    }
}
