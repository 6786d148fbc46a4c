/*
 * Drives the survey bridge on an FPUnityPlayerActivity host against a local survey server. The
 * tests initialise with keys and a base URL, open a questionnaire for an event, and inspect the
 * view FPViewManager holds for it. That view holds a background, a WebView and a close image. The
 * tests feed the web view client's callbacks by hand and read the JSON that reaches Unity under
 * FPSDKCMSCallback. Because requests run on the SDK's worker pool, settle idles the main looper
 * until the workers have been quiet for several rounds. After each test, cleanAllView and settle
 * remove any open survey before the server stops.
 */
package com.obterex.sdk.cms.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.obterex.sdk.cms.FPCms;
import com.obterex.sdk.core.activity.FPUnityPlayerActivity;
import com.obterex.sdk.core.utils.thread.FPThreadUtil;
import com.obterex.sdk.core.widget.FPViewManager;
import com.obterex.sdk.core.widget.IFPView;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.SurveyServer;
import testsupport.UnityRecorder;

/** The survey (CMS questionnaire) bridge on its host, against the survey server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FPCmsBridgeTest {

    /**
     * The key pair the server accepts; one test swaps the secret to check that a wrong one opens
     * nothing.
     */
    private static final String KEYS = "\"apiKey\":\"" + SurveyServer.API_KEY + "\",\"apiSecret\":\"" + SurveyServer.API_SECRET + "\"";
    /**
     * The base URL ends with a slash, and survey URLs built from it still come out as
     * host/survey/101 with no double slash.
     */
    private static final String CONFIG = "{\"baseUrl\":\"http://127.0.0.1:18085/\"," + KEYS + ",\"userInfo\":{\"userId\":\"u42\"}}";
    /**
     * The fields every BI callback in these tests starts with, matching the level_up rule, survey
     * 101 and track key t1 that the server hands out.
     */
    private static final String EXT = "\"track_key\":\"t1\",\"datafrom\":\"sdk\",\"template_id\":\"classic\","
            + "\"reward_id\":\"gift_gems_10\",\"survey_id\":\"101\",\"rule_id\":\"level_up\",";

    private UnityRecorder unity;
    private SurveyServer server;

    @Before
    public void start() throws Exception {
        unity = UnityRecorder.install();
        // The host is built but not kept, since the survey is found through FPViewManager, not
        // through the activity.
        Robolectric.buildActivity(FPUnityPlayerActivity.class).setup();
        server = SurveyServer.start();
        FPCmsBridge.setGameObject("FPSDKCallback");
    }

    @After
    public void stop() {
        // Closes any survey left open, and settles, so its work finishes before the server goes
        // away.
        FPCmsBridge.sendCmd("cleanAllView", "{}");
        settle();
        server.stop();
    }

    @Test
    public void aSurveyOpensOverTheGameAndReportsOpenPositionFinishAndClose() {
        FPCmsBridge.init(CONFIG);
        FPCmsBridge.sendCmd("openQuestionnaire", "{\"eventId\":\"level_up\",\"trackKey\":\"t1\"}");
        // Without settling, the server round trip on the workers would not have produced the view
        // read below.
        settle();

        ViewGroup survey = (ViewGroup) ((IFPView) FPViewManager.getView(FPCms.VIEW_GROUP, FPCms.VID_QUESTIONNAIRE)).viewImpl();
        // Child 1 is the WebView, between the background (0) and the close image (2) checked
        // below.
        WebView page = (WebView) survey.getChildAt(1);
        String url = shadowOf(page).getLastLoadedUrl();
        // The survey URL carries the game data and ends with the survey id the server chose for
        // the event.
        assertTrue(url, url.startsWith("http://127.0.0.1:18085/survey/101?game_data=") && url.endsWith("&survey_id=101"));
        assertNotNull(survey.getChildAt(0).getBackground());
        assertNotNull(((ImageView) survey.getChildAt(2)).getDrawable());
        WebViewClient client = shadowOf(page).getWebViewClient();
        // The survey is revealed and biOpenView reported only once the page reports finished, so
        // the test calls it by hand.
        client.onPageFinished(page, url);
        assertEquals(View.VISIBLE, survey.getVisibility());
        assertEquals("{\"type\":\"biOpenView\",\"data\":{" + EXT + "\"action\":\"open\",\"status\":\"success\"}}",
                unity.await("FPSDKCMSCallback"));

        // A location URL is intercepted and only records the position; nothing reaches Unity for
        // it.
        assertTrue(client.shouldOverrideUrlLoading(page, "http://127.0.0.1:18085/location?position=2"));
        assertTrue(client.shouldOverrideUrlLoading(page, "http://127.0.0.1:18085/finish"));
        assertEquals("{\"type\":\"finish\"}", unity.await("FPSDKCMSCallback", 2));
        // Finish reports "finish" first, then biCloseView carrying the position 2 recorded from
        // the earlier location URL.
        assertEquals("{\"type\":\"biCloseView\",\"data\":{" + EXT + "\"action\":\"close\",\"position\":\"2\"}}",
                unity.await("FPSDKCMSCallback", 3));
    }

    @Test
    public void aSurveyPageWhoseRendererDiedLeavesTheSurveyAndIsDestroyed() {
        FPCmsBridge.init(CONFIG);
        FPCmsBridge.sendCmd("openQuestionnaire", "{\"eventId\":\"level_up\",\"trackKey\":\"t1\"}");
        settle();
        ViewGroup survey = (ViewGroup) ((IFPView) FPViewManager.getView(FPCms.VIEW_GROUP, FPCms.VID_QUESTIONNAIRE)).viewImpl();
        WebView page = (WebView) survey.getChildAt(1);

        // A renderer that crashed is handled by returning true; the page is then detached from the
        // survey and destroyed.
        assertTrue(shadowOf(page).getWebViewClient().onRenderProcessGone(page, new RenderProcessGoneDetail() {
            @Override
            public boolean didCrash() {
                return true;
            }

            @Override
            public int rendererPriorityAtExit() {
                return 0;
            }
        }));
        assertNull(page.getParent());
        assertTrue(shadowOf(page).wasDestroyCalled());
    }

    @Test
    public void noSurveyWithoutBaseUrlForAWrongSecretOrAnUnknownEventAndCleanAllViewClosesOne() {
        // A config without a base URL, one with a wrong secret, and an event with no matching rule
        // each open nothing; a single settle covers all three requests.
        FPCmsBridge.init("{" + KEYS + "}");
        FPCmsBridge.sendCmd("openQuestionnaire", "{\"eventId\":\"level_up\"}");
        FPCmsBridge.init(CONFIG.replace(SurveyServer.API_SECRET, "wrong"));
        FPCmsBridge.sendCmd("openQuestionnaire", "{\"eventId\":\"level_up\"}");
        FPCmsBridge.init(CONFIG);
        FPCmsBridge.sendCmd("openQuestionnaire", "{\"eventId\":\"logout\"}");
        settle();
        assertNull(FPViewManager.getView(FPCms.VIEW_GROUP, FPCms.VID_QUESTIONNAIRE));

        FPCmsBridge.sendCmd("openQuestionnaire", "{\"eventId\":\"level_up\",\"trackKey\":\"t1\"}");
        settle();
        FPCmsBridge.sendCmd("cleanAllView", "{}");
        // Closing before any location was reported sends the position as the string "null".
        assertEquals("{\"type\":\"biCloseView\",\"data\":{" + EXT + "\"action\":\"close\",\"position\":\"null\"}}",
                unity.await("FPSDKCMSCallback"));
    }

    /** Runs the main looper until no SDK worker has been busy for a while. */
    private static void settle() {
        // The cast assumes the SDK's executor is a ThreadPoolExecutor, whose active count tells
        // whether a worker is still busy.
        ThreadPoolExecutor workers = (ThreadPoolExecutor) FPThreadUtil.executor();
        // quiet counts consecutive 20 ms rounds with no active worker and drops back to 0 whenever
        // one is busy, so settling ends after five quiet rounds in a row, about 100 ms.
        for (int quiet = 0; quiet < 5; quiet = workers.getActiveCount() == 0 ? quiet + 1 : 0) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs anything the final worker posted after the previous round.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
