package com.obterex.sdk.cms.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.obterex.sdk.cms.FPCms;
import com.obterex.sdk.core.activity.FPUnityPlayerActivity;
import com.obterex.sdk.core.utils.thread.FPThreadUtil;
import com.obterex.sdk.core.widget.FPViewManager;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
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

    private static final String KEYS = "\"apiKey\":\"" + SurveyServer.API_KEY + "\",\"apiSecret\":\"" + SurveyServer.API_SECRET + "\"";
    private static final String CONFIG = "{\"baseUrl\":\"http://127.0.0.1:18085/\"," + KEYS + ",\"userInfo\":{\"userId\":\"u42\"}}";

    private UnityRecorder unity;
    private FPUnityPlayerActivity host;
    private SurveyServer server;

    @Before
    public void start() throws Exception {
        unity = UnityRecorder.install();
        host = Robolectric.buildActivity(FPUnityPlayerActivity.class).setup().get();
        server = SurveyServer.start();
        FPCmsBridge.setGameObject("FPSDKCallback");
    }

    @After
    public void stop() {
        FPCmsBridge.sendCmd("cleanAllView", "{}");
        settle();
        server.stop();
    }

    @Test
    public void aSurveyOpensOverTheGameAndReportsOpenPositionFinishAndClose() throws Exception {
        FPCmsBridge.init(CONFIG);
        FPCmsBridge.sendCmd("openQuestionnaire", "{\"eventId\":\"level_up\",\"trackKey\":\"t1\"}");
        WebView page = awaitSurvey();
        settle();

        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:18085/survey/101?game_data=") && url.endsWith("&survey_id=101"));
        ViewGroup survey = (ViewGroup) page.getParent();
        assertNotNull(survey.getChildAt(0).getBackground());
        assertNotNull(((ImageView) survey.getChildAt(2)).getDrawable());
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageFinished(page, url);
        assertEquals(View.VISIBLE, survey.getVisibility());
        JSONObject open = new JSONObject(unity.await("FPSDKCMSCallback"));
        assertEquals("biOpenView", open.getString("type"));
        assertEquals("t1 classic gift_gems_10 101 level_up open success", fields(open.getJSONObject("data"), "track_key",
                "template_id", "reward_id", "survey_id", "rule_id", "action", "status"));

        assertTrue(client.shouldOverrideUrlLoading(page, "http://127.0.0.1:18085/location?position=2"));
        assertTrue(client.shouldOverrideUrlLoading(page, "http://127.0.0.1:18085/finish"));
        assertEquals("{\"type\":\"finish\"}", unity.await("FPSDKCMSCallback", 2));
        JSONObject close = new JSONObject(unity.await("FPSDKCMSCallback", 3));
        assertEquals("biCloseView close 2", close.getString("type") + " " + fields(close.getJSONObject("data"), "action", "position"));
        assertFalse(FPViewManager.containsGroup(FPCms.VIEW_GROUP));
    }

    @Test
    public void noSurveyWithoutBaseUrlForAWrongSecretOrAnUnknownEventAndCleanAllViewClosesOne() throws Exception {
        FPCmsBridge.init("{" + KEYS + "}");
        FPCmsBridge.sendCmd("openQuestionnaire", "{\"eventId\":\"level_up\"}");
        FPCmsBridge.init(CONFIG.replace(SurveyServer.API_SECRET, "wrong"));
        FPCmsBridge.sendCmd("openQuestionnaire", "{\"eventId\":\"level_up\"}");
        FPCmsBridge.init(CONFIG);
        FPCmsBridge.sendCmd("openQuestionnaire", "{\"eventId\":\"logout\"}");
        settle();
        assertFalse(FPViewManager.containsGroup(FPCms.VIEW_GROUP));

        FPCmsBridge.sendCmd("openQuestionnaire", "{\"eventId\":\"first_pay\"}");
        awaitSurvey();
        FPCmsBridge.sendCmd("cleanAllView", "{}");
        JSONObject close = new JSONObject(unity.await("FPSDKCMSCallback"));
        assertEquals("biCloseView 102 null", close.getString("type") + " " + fields(close.getJSONObject("data"), "survey_id", "position"));
        assertEquals(1, unity.messages.size());
    }

    private static String fields(JSONObject json, String... keys) {
        StringBuilder out = new StringBuilder();
        for (String key : keys) {
            out.append(out.length() > 0 ? " " : "").append(json.optString(key));
        }
        return out.toString();
    }

    /** The survey's web view, once the view is over the game. */
    private WebView awaitSurvey() {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            WebView page = find(host.getWindow().getDecorView());
            if (page != null) {
                return page;
            }
            sleep();
        }
        fail("no survey view");
        return null;
    }

    private static WebView find(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView page = find(((ViewGroup) v).getChildAt(i));
            if (page != null) {
                return page;
            }
        }
        return null;
    }

    /** Runs the main looper until no SDK worker has been busy for a while. */
    private static void settle() {
        ThreadPoolExecutor workers = (ThreadPoolExecutor) FPThreadUtil.executor();
        for (int quiet = 0; quiet < 5; quiet = workers.getActiveCount() == 0 ? quiet + 1 : 0) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
