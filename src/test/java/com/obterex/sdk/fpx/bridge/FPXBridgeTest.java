/*
 * Drives the FPX modules as the game would, through FPXBridge.call and callBool, and reads the
 * answers the SDK sends to Unity through UnityRecorder. Each test gets a fresh host activity,
 * running notice and log agent servers and an initialised bridge. stop closes any notice view and
 * waits for the workers before the servers go down. Notice pages are inspected through
 * Robolectric's WebView shadow, while settle and awaitEvent wait on the SDK's thread pool and on
 * the log agent's received events.
 */
package com.obterex.sdk.fpx.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravorio.sdk.unity.PZUnityPlayerActivity;
import com.obterex.sdk.core.utils.thread.FPThreadUtil;
import com.obterex.sdk.core.widget.FPViewManager;
import com.obterex.sdk.core.widget.IFPView;
import com.obterex.sdk.fpx.cms.CmsPocker;
import com.obterex.sdk.fpx.cms.CmsWrapper;
import com.obterex.sdk.fpx.core.base.ActivityStackManager;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.LogAgentServer;
import standin.NoticeServer;
import testsupport.UnityRecorder;

/** The FPX modules through FPXBridge on the game's host, against the notice and log agent stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class FPXBridgeTest {

    /**
     * The cmsInit argument holds the notice service's loopback address, its key and secret, and
     * user u42. The wrong-secret test swaps only the secret.
     */
    private static final String CMS_INIT = "{\"baseUrl\":\"http://127.0.0.1:18088/\",\"apiKey\":\"" + NoticeServer.API_KEY
            + "\",\"apiSecret\":\"" + NoticeServer.API_SECRET + "\",\"userId\":\"u42\"}";

    private UnityRecorder unity;
    private ActivityController<PZUnityPlayerActivity> host;

    @Before
    public void start() throws Exception {
        // The recorder is installed before the host is built, so every message sent from activity
        // setup onwards is recorded.
        unity = UnityRecorder.install();
        host = Robolectric.buildActivity(PZUnityPlayerActivity.class).setup();
        NoticeServer.start();
        LogAgentServer.start();
        FPXBridge.setGameObjectName("FPX");
        // init takes the game id. The first test checks that this has wired the cms module and
        // made the host built above the game activity.
        FPXBridge.init("{\"gameId\":\"1001\"}");
    }

    @After
    public void stop() {
        // Closing the notice view and settling lets pending worker tasks finish before the servers
        // they talk to are stopped.
        FPXBridge.call("cms", "cmsClose", "{}");
        settle();
        NoticeServer.stop();
        LogAgentServer.stop();
    }

    @Test
    public void initLoadsTheConfiguredCmsModuleWithItsPluginOnTheGamesActivity() {
        assertSame(CmsPocker.getInstance(), CmsWrapper.getInstance().getWrapperLifecycleTemplate());
        assertSame(host.get(), ActivityStackManager.getInstance().getGameActivity());
    }

    @Test
    public void cmsInitAnswersWithTheNoticeServicesNoticesAndNothingForAWrongSecret() throws Exception {
        // The wrong-secret call is settled first, so its work is over before the right one is
        // made. The final count of one callback shows that the wrong-secret call sent nothing.
        FPXBridge.call("cms", "cmsInit", CMS_INIT.replace(NoticeServer.API_SECRET, "wrong"));
        settle();
        FPXBridge.call("cms", "cmsInit", CMS_INIT);

        JSONObject answer = new JSONObject(unity.await("FPXCallback"));
        assertEquals("cms/cmsInit", answer.getString("module") + "/" + answer.getString("func"));
        // The notice URL comes back with the userId from CMS_INIT appended as a query parameter,
        // u42 here.
        assertEquals("http://127.0.0.1:18088/notice/1?userId=u42", answer.getJSONObject("result").getJSONObject("data")
                .getJSONArray("notices").getJSONObject(0).getString("url"));
        settle();
        assertEquals(1, unity.all("FPXCallback").size());
    }

    @Test
    public void aNoticePageHasItsSafeAreaCallsTheGameOpensTheBrowserAndClosesForTheGame() throws Exception {
        FPXBridge.call("cms", "cmsInit", CMS_INIT);
        unity.await("FPXCallback");
        FPXBridge.call("cms", "cmsOpenUrl", "{\"url\":\"http://127.0.0.1:18088/notice/1\"}");
        IFPView notice = FPViewManager.getView("cms", "poker");
        WebView page = (WebView) ((ViewGroup) notice.viewImpl()).getChildAt(0);
        // The page is loaded with topSafe set to some number and bottomSafe set to 0, both
        // appended to the notice URL.
        assertTrue(shadowOf(page).getLastLoadedUrl().matches("http://127\\.0\\.0\\.1:18088/notice/1\\?topSafe=\\d+&bottomSafe=0"));

        WebViewClient client = shadowOf(page).getWebViewClient();
        // A fp_commonProtocol link on the notice page's own host and port is taken over (true).
        // Its query parameters become the data of a callNativeAPIForCommon answer, the second
        // FPXCallback after cmsInit's.
        assertTrue(client.shouldOverrideUrlLoading(page, "http://127.0.0.1:18088/fp_commonProtocol?fp_func=claim&notice_id=1"));
        assertEquals("{\"module\":\"cms\",\"func\":\"callNativeAPIForCommon\",\"result\":{\"code\":1,\"msg\":\"from CMS H5\","
                + "\"data\":{\"fp_func\":\"claim\",\"notice_id\":\"1\"}}}", unity.await("FPXCallback", 2));
        // fp_systemBrowser carries a URL-encoded fp_url, which is decoded and opened as an
        // ACTION_VIEW intent, here for notice/2.
        assertTrue(client.shouldOverrideUrlLoading(page, "http://127.0.0.1:18088/fp_systemBrowser?fp_url=http%3A%2F%2F127.0.0.1%3A18088%2Fnotice%2F2"));
        Intent browser = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1:18088/notice/2", browser.getAction() + " " + browser.getData());

        FPXBridge.call("cms", "cmsClose", "{}");
        // Closing tells the game H5ViewDidClose with empty data as the third callback, and removes
        // the view from FPViewManager.
        assertEquals("{\"module\":\"cms\",\"func\":\"H5ViewDidClose\",\"result\":{\"code\":1,\"msg\":\"from CMS H5\",\"data\":\"\"}}",
                unity.await("FPXCallback", 3));
        assertNull(FPViewManager.getView("cms", "poker"));
    }

    @Test
    public void aPageOfAnotherSiteInTheNoticeViewCannotCallTheGame() throws Exception {
        FPXBridge.call("cms", "cmsInit", CMS_INIT);
        unity.await("FPXCallback");
        FPXBridge.call("cms", "cmsOpenUrl", "{\"url\":\"http://127.0.0.1:18088/notice/1\"}");
        WebView page = (WebView) ((ViewGroup) FPViewManager.getView("cms", "poker").viewImpl()).getChildAt(0);

        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "http://127.0.0.1:18089/fp_commonProtocol?fp_func=claim&notice_id=1"));
        settle();
        assertEquals(1, unity.all("FPXCallback").size());
    }

    @Test
    public void aStatsEventReachesTheLogAgentAndOneItCouldNotTakeGoesWhenTheGameComesBack() throws Exception {
        LogAgentServer.EVENTS.clear();
        // With the log agent down, the first event can't be delivered. After the server is back,
        // pausing and resuming the host is what should send the kept event.
        LogAgentServer.stop();
        FPXBridge.call("stats", "stats", "{\"event_name\":\"level_up\",\"event_tag\":\"custom\",\"extra\":\"{\\\"level\\\":5}\"}");
        settle();
        LogAgentServer.start();
        host.pause().resume();

        JSONObject levelUp = awaitEvent(1);
        // The extra arrives as a JSON object although it was passed as a JSON string, and
        // channel_id is filled in as google_play.
        assertEquals("custom level_up 5 google_play", levelUp.getString("tag") + " " + levelUp.getString("name") + " "
                + levelUp.getJSONObject("extra").getInt("level") + " " + levelUp.getString("channel_id"));
        FPXBridge.call("stats", "stats", "{\"event_name\":\"first_pay\",\"event_tag\":\"custom\"}");
        assertEquals("first_pay", awaitEvent(2).getString("name"));
    }

    @Test
    public void callBoolIsFalseForTheModulesAndAnUnknownModuleIsTold1001() throws Exception {
        // Both calls give false. The first FPXCallback is for the unknown module privacy, with
        // code -1001; the known cms module sent none before it.
        assertFalse(FPXBridge.callBool("cms", "open", "{}"));
        assertFalse(FPXBridge.callBool("privacy", "open", "{}"));

        JSONObject answer = new JSONObject(unity.await("FPXCallback"));
        assertEquals("privacy/open -1001", answer.getString("module") + "/" + answer.getString("func") + " "
                + answer.getJSONObject("result").getInt("code"));
    }

    /** The n-th event (from 1) that the log agent service took, once it has come. */
    private static JSONObject awaitEvent(int n) {
        // Settles in a loop for up to ten seconds. If fewer than n events have come by then, get
        // throws and the test errors.
        for (long end = System.currentTimeMillis() + 10000; LogAgentServer.EVENTS.size() < n && System.currentTimeMillis() < end; ) {
            settle();
        }
        return LogAgentServer.EVENTS.get(n - 1);
    }

    /** Runs the main looper until no SDK worker has been busy for a while. */
    private static void settle() {
        ThreadPoolExecutor workers = (ThreadPoolExecutor) FPThreadUtil.executor();
        // quiet counts consecutive 20 ms checks with no active worker and drops to 0 whenever one
        // is busy. The loop therefore ends after five quiet checks in a row, about 100 ms.
        for (int quiet = 0; quiet < 5; quiet = workers.getActiveCount() == 0 ? quiet + 1 : 0) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle delivers whatever the final task posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
