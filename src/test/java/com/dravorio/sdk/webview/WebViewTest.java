/*
 * Drives the bridge's web view screen end to end. showWebView only records an intent on the host,
 * and openScreen builds WebViewActivity from that intent, as the system would. The tests then
 * check the bars, the close path through the page's JavaScript interface and the back key, and a
 * shared link whose result returns to the page as a javascript: URL. They also cover the landscape
 * browser button and the 10002 answer for an empty URL. Every test first initialises the SDK and
 * waits for PassportInitCallback, so the bridge is ready before showWebView.
 */
package com.dravorio.sdk.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.dravorio.sdk.unity.PZUnityPlayerActivity;
import com.dravorio.sdk.unity.UnityBridge;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.UnityRecorder;

/** The game's page in the web view screen; its close, the page's close and share reach the game or the page. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    /**
     * A fixed local address; the page is never fetched, because only the last loaded URL is read
     * from the web view shadow.
     */
    private static final String PAGE = "http://127.0.0.1:18089/device-page.html";

    private UnityRecorder unity;
    private PZUnityPlayerActivity host;
    private final UnityBridge bridge = new UnityBridge();

    @Before
    public void startGame() {
        // The recorder is installed before the host and the SDK start, so callbacks sent during
        // init are captured.
        unity = UnityRecorder.install();
        host = Robolectric.buildActivity(PZUnityPlayerActivity.class).setup().get();
        bridge.initNativeSDK("{}");
        // Blocks until init reports back; a showWebView call before this point would run against
        // an SDK that has not finished initialising.
        unity.await("PassportInitCallback");
    }

    /** Opens the screen that showWebView started, as the system would. */
    private WebViewActivity openScreen() {
        // Robolectric does not launch started activities, so the intent is taken from the host and
        // checked to target WebViewActivity before it is built.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        // Runs work the screen posted to the main looper during setup, such as loading the URL,
        // before the test inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static WebView webView(Activity screen) {
        // Views are found by tag through the decor view, so this returns null if the layout does
        // not tag its web view "webView".
        return screen.getWindow().getDecorView().findViewWithTag("webView");
    }

    @Test
    public void pageShowsWithItsBarsAndItsCloseCallReachesTheGame() throws Exception {
        // With false the toolbar stays visible, while the next test passes true and finds the
        // title bar GONE; the colour string is passed through unchecked by this test.
        bridge.showWebView(PAGE, false, "#FFF8E1");
        WebViewActivity screen = openScreen();
        assertEquals(PAGE, shadowOf(webView(screen)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, screen.getWindow().getDecorView().findViewWithTag("toolbar").getVisibility());

        // The object registered as "AndroidWebView" is the activity itself, so calling its methods
        // here stands for calls made by the page script.
        WebViewActivity page = (WebViewActivity) shadowOf(webView(screen)).getJavascriptInterface("AndroidWebView");
        // The page's code and message are forwarded to the game unchanged, and the screen then
        // finishes.
        page.close("{\"code\":7,\"message\":\"gift claimed\"}");
        JSONObject closed = new JSONObject(unity.await("WebViewCallback"));
        assertEquals(7, closed.getInt("code"));
        assertEquals("gift claimed", closed.getString("message"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backClosesTheScreenWithoutBarsWithCode0() throws Exception {
        bridge.showWebView(PAGE, true, "#000000");
        WebViewActivity screen = openScreen();
        assertEquals(View.GONE, screen.getWindow().getDecorView().findViewWithTag("titleBar").getVisibility());

        // Back reports code 0 with a fixed message rather than anything from the page.
        screen.onBackPressed();
        assertEquals("{\"code\":0,\"message\":\"close WebView !\"}", unity.await("WebViewCallback"));
    }

    @Test
    public void pageSharesItsLinkThroughFacebookAndHearsTheOutcome() {
        bridge.showWebView(PAGE, false, "");
        WebViewActivity screen = openScreen();
        ((WebViewActivity) shadowOf(webView(screen)).getJavascriptInterface("AndroidWebView")).shareLink("{\"link\":\"" + PAGE + "\"}");
        Intent share = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(share, Activity.RESULT_OK, new Intent());
        // The result is handled on the main looper, so it must be idled before the page's callback
        // URL shows up.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("javascript:shareLinkCallback({\"code\":0,\"message\":\"Share link successful !\"})",
                shadowOf(webView(screen)).getLastLoadedUrl());
    }

    @Test
    public void landscapeBrowserButtonOpensThePageInTheBrowser() {
        // The qualifier is set before showWebView, so the screen is built with the landscape
        // layout that has the landOpenByBrowser button.
        RuntimeEnvironment.setQualifiers("+land");
        bridge.showWebView(PAGE, false, "");
        WebViewActivity screen = openScreen();
        screen.getWindow().getDecorView().findViewWithTag("landOpenByBrowser").performClick();

        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(PAGE, browser.getDataString());
    }

    @Test
    public void noUrlAnswers10002AndOpensNothing() {
        // An empty URL is rejected at once, and no intent is recorded on the host.
        bridge.showWebView("", false, "#FFFFFF");

        assertEquals("{\"code\":10002,\"message\":\"Url is empty !\"}", unity.await("WebViewCallback"));
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
