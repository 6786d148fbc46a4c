/*
 * Shows that deep links reach the game as DeepLinkCallback messages however they arrive: in the
 * launching intent, as a new intent to a running host, in a host started after the first is
 * destroyed, as a deferred Facebook app link, or as AppsFlyer open attribution. Several of these
 * arrive before initNativeSDK and are still delivered once init has run. Answers are read with
 * unity.all, so order and extra deliveries don't matter.
 */
package com.dravorio.sdk.deeplink;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.appsflyer.AppsFlyerLib;
import com.dravorio.sdk.unity.PZUnityPlayerActivity;
import com.dravorio.sdk.unity.UnityBridge;
import com.dravorio.sdk.utils.PZNetUtils;
import com.facebook.applinks.AppLinkData;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testsupport.UnityRecorder;

/** Links that open the game, a deferred Facebook link and AppsFlyer's open attribution reach it. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private UnityRecorder unity;
    private final UnityBridge bridge = new UnityBridge();

    @Before
    public void listen() {
        unity = UnityRecorder.install();
    }

    private void init() {
        // An empty config is enough here. Waiting for PassportInitCallback means the SDK is
        // running before links are checked.
        bridge.initNativeSDK("{}");
        unity.await("PassportInitCallback");
    }

    @Test
    public void linksThatLaunchAndThatComeToTheRunningGame() {
        ActivityController<PZUnityPlayerActivity> host = Robolectric.buildActivity(PZUnityPlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dravorio://game/open?level=3"))).setup();
        init();
        // pause, newIntent, resume is the order in which Android hands a running activity a new
        // intent.
        host.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("dravorio://game/shop?item=9"))).resume();

        assertTrue(unity.all("DeepLinkCallback").contains("dravorio://game/open?level=3"));
        assertTrue(unity.all("DeepLinkCallback").contains("dravorio://game/shop?item=9"));
    }

    @Test
    public void linkReachesTheGameInAHostOpenedAfterTheFirstOneIsGone() throws Exception {
        // The network receiver is one per process; an earlier test's application may hold it.
        Field receiver = PZNetUtils.NetWorkChangeReceiver.class.getDeclaredField("sReceiver");
        receiver.setAccessible(true);
        // set takes a null target because the field is static.
        receiver.set(null, null);
        ActivityController<PZUnityPlayerActivity> first = Robolectric.buildActivity(PZUnityPlayerActivity.class).setup();
        init();
        // The first host runs init and is destroyed before the linked host starts, so only the
        // second host ever sees the link.
        first.pause().stop().destroy();
        Robolectric.buildActivity(PZUnityPlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dravorio://game/open?level=4"))).setup();

        assertTrue(unity.all("DeepLinkCallback").contains("dravorio://game/open?level=4"));
    }

    @Test
    public void deferredFacebookLinkAndAppsFlyerOpenAttributionReachTheGameAtInit() {
        AppLinkData.setDeferredAppLink(Uri.parse("dravorio://game/gift?from=ad"));
        Robolectric.buildActivity(PZUnityPlayerActivity.class).setup();
        // Both sources fire before init. The AppsFlyer map reaches the game as its JSON text.
        AppsFlyerLib.conversionListener.onAppOpenAttribution(Map.of("af_dp", "dravorio://game/event"));
        init();

        assertTrue(unity.all("DeepLinkCallback").contains("dravorio://game/gift?from=ad"));
        assertTrue(unity.all("DeepLinkCallback").contains("{\"af_dp\":\"dravorio://game/event\"}"));
    }
}
