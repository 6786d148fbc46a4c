/*
 * Runs the privacy and account jobs that Unity calls on the bridge, on a PZUnityPlayerActivity
 * host, against a local privacy server. The tests cover the server-driven pop-ups and their codes,
 * the linked policy pages, and the local pop-ups that ask again only after the stored policy
 * changes. They also cover the deletion and restore pages and permission requests. Results reach
 * the recorder under named callbacks, and await(name, n) waits for the nth one. Helpers find the
 * view on top of the host's content, click views by their text, and run the main looper while
 * polling, because server answers arrive on other threads.
 */
package com.lorlabex.privacy.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravorio.sdk.unity.PZUnityPlayerActivity;
import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.impl.view.KGMessagePrivacyPopViewImp;
import com.lorlabex.privacy.impl.view.KGSelectPrivacyPopViewImpl;
import com.obterex.sdk.core.utils.FPSPUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.PrivacyServer;
import testsupport.UnityRecorder;

/** The privacy jobs from Unity on the PZUnityPlayerActivity host, against the privacy server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {

    /**
     * Base URL of the local privacy server started in start() and stopped in stop().
     */
    private static final String URL = "http://127.0.0.1:18086";
    /**
     * Callback name under which every privacy result in these tests is recorded.
     */
    private static final String RESULT = "nativePrivacyCallback";

    private UnityRecorder unity;
    private Activity host;

    @Before
    public void start() throws Exception {
        unity = UnityRecorder.install();
        host = Robolectric.buildActivity(PZUnityPlayerActivity.class).setup().get();
        PrivacyServer.start();
        // All privacy callbacks go to this game object, so it is set before any job runs.
        UnityBridge.setGameObjectName("PrivacyCallback");
    }

    @After
    public void stop() {
        PrivacyServer.stop();
    }

    @Test
    public void openPrivacyShowsTheServersPopUpAgreeingAnswersZeroThenOneAndMistakesTwo() {
        // This config has no lang, unlike those built by config(), and is answered with code 2
        // "param error!" before any pop-up opens.
        UnityBridge.openPrivacy("{\"baseUrl\":\"" + URL + "\",\"gameId\":\"1001\",\"fpid\":\"u1\"}");
        assertEquals("{\"code\":2,\"message\":\"param error!\"}", unity.await(RESULT));
        // Game id 9999 gets a server-side failure, reported as the second callback with a "server
        // error!" message.
        UnityBridge.openPrivacy(config("9999", "u1"));
        assertTrue(unity.await(RESULT, 2).startsWith("{\"code\":2,\"message\":\"server error!"));

        UnityBridge.openPrivacy(config("1001", "u1"));
        // For game 1001 the server's answer opens the message-style pop-up; awaitTop waits for it
        // because it arrives asynchronously.
        assertTrue(awaitTop() instanceof KGMessagePrivacyPopViewImp);
        tap("同意する");
        assertEquals("{\"code\":0,\"message\":\"agree privacy\"}", unity.await(RESULT, 3));
        // After agreeing, the same user and game get code 1 "already allowed!" and no pop-up.
        UnityBridge.openPrivacy(config("1001", "u1"));
        assertEquals("{\"code\":1,\"message\":\"already allowed!\"}", unity.await(RESULT, 4));

        UnityBridge.openPrivacy(config("1002", "u2"));
        // A different game and user (1002, u2) get the select-style pop-up instead, which is
        // agreed the same way.
        assertTrue(awaitTop() instanceof KGSelectPrivacyPopViewImpl);
        tap("同意する");
        assertEquals("{\"code\":0,\"message\":\"agree privacy\"}", unity.await(RESULT, 5));
    }

    @Test
    public void openPrivacyWebShowsTheLinkedPageAndAKeyWithoutOneNothing() {
        UnityBridge.openPrivacy(config("1001", "u1"));
        View popUp = awaitTop();
        // A key without a link changes nothing, so the pop-up stays on top.
        UnityBridge.openPrivacyWeb("COOKIES");
        idle();
        assertEquals(popUp, top());

        UnityBridge.openPrivacyWeb("PRIVACY_POLICY");
        idle();
        String page = shadowOf(webView(top())).getLastLoadedUrl();
        // The policy page is opened from the server URL with the configured lang and a ts
        // parameter.
        assertTrue(page, page.startsWith(URL + "/page/privacy?lang=ja&ts="));
    }

    @Test
    public void theLocalPopUpsAskOnFirstRunAndAfterAnUpdateOnlyAndAnswerZeroOrMinusOne() throws Exception {
        String update = "{\"baseUrl\":\"" + URL + "\",\"gameId\":\"1001\",\"fpid\":\"u1\"}";
        // updatePrivacy stores the fetched config under "privacy_config"; the test waits until it
        // holds version 2 before opening the local pop-up.
        UnityBridge.updatePrivacy(update);
        await(() -> FPSPUtil.getStr(host, "privacy_config", "").contains("\"version\":2"));
        // Kept so the second update can be detected as a change of the stored config.
        String stored = FPSPUtil.getStr(host, "privacy_config");
        KGPrivacy.getInstance().openCNLocalPrivacy();
        tap("同意");
        assertEquals("{\"code\":0,\"message\":\"allowed!\"}", unity.await(RESULT));
        KGPrivacy.getInstance().openCNLocalPrivacy();
        // The second open answers allowed at once, with code 0 rather than code 1, and shows
        // nothing to tap.
        assertEquals("{\"code\":0,\"message\":\"allowed!\"}", unity.await(RESULT, 2));

        Thread.sleep(1000); // the agreement and the policy are dated in seconds
        PrivacyServer.stop();
        PrivacyServer.start(); // the policy is deployed again, dated now
        UnityBridge.updatePrivacy(update);
        // Restarting the server redates the policy, so the stored config changes, and the next
        // open asks again instead of answering from the earlier agreement.
        await(() -> !FPSPUtil.getStr(host, "privacy_config").equals(stored));
        KGPrivacy.getInstance().openCNLocalPrivacy();
        tap("拒绝");
        tap("确定");
        // Rejecting needs a second tap to confirm, and only then is -1 "disagree!" reported.
        assertEquals("{\"code\":-1,\"message\":\"disagree!\"}", unity.await(RESULT, 3));

        KGPrivacy.getInstance().openLocalPrivacy();
        tap("同意并继续");
        KGPrivacy.getInstance().openLocalPrivacy();
        // For openLocalPrivacy, the tapped agreement answers code 0 (callback 4) and the second
        // open answers code 1 "already allowed!" (callback 5).
        assertEquals("{\"code\":0,\"message\":\"allowed!\"}", unity.await(RESULT, 4));
        assertEquals("{\"code\":1,\"message\":\"already allowed!\"}", unity.await(RESULT, 5));
    }

    @Test
    public void theDeletionPageMarksTheAccountWhichRestoreAccountRestores() throws Exception {
        String params = "{\"gameId\":\"1001\",\"fpid\":\"u1\",\"lang\":\"ja\",\"token\":\"t1\"}";
        // The deletion page opens in a web view on top of the host, with the given params in its
        // URL.
        UnityBridge.openAccountDelete(URL, params);
        WebView page = webView(awaitTop());
        String home = shadowOf(page).getLastLoadedUrl();
        // Posting to the page URL without its ts suffix marks the account on the server, the same
        // request the page would make.
        HttpURLConnection post = (HttpURLConnection) new URL(home.substring(0, home.indexOf("&ts="))).openConnection();
        post.setRequestMethod("POST");
        assertEquals(200, post.getResponseCode());
        // The callback URL is intercepted by the web view client, which returns true instead of
        // loading it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, URL + "/deleteAccountCallback?code=0"));
        // find with null text picks the shown clickable image, the close button; closing reports
        // code 0 with the message "No!".
        find(top(), null).performClick();
        assertEquals("{\"code\":0,\"msg\":\"No!\"}", unity.await("nativeDeleteAccountCallback"));

        UnityBridge.restoreAccount(URL, params);
        assertEquals("{\"code\":0,\"msg\":\"account restored\"}", unity.await("nativeRestoreAccountCallback"));
        UnityBridge.restoreAccount("127.0.0.1:18086", params);
        // A base URL without a scheme makes the restore fail with code 9999 and an "unknown
        // mistake" message.
        assertTrue(unity.await("nativeRestoreAccountCallback", 2).startsWith("{\"code\":9999,\"msg\":\"unknown mistake"));
    }

    @Test
    public void requestPermissionAsksOnlyWhatIsNotGrantedAndAnswersItsState() {
        UnityBridge.requestPermission("android.permission.CAMERA");
        idle();
        // Denied answers "0" through the permission callback.
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals("0", unity.await("nativePermissionCallback"));

        UnityBridge.requestPermission("android.permission.CAMERA");
        idle();
        // The shadow grant makes the permission granted, and the dispatched result then answers
        // "1".
        shadowOf(host).grantPermissions("android.permission.CAMERA");
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals("1", unity.await("nativePermissionCallback", 2));

        UnityBridge.requestPermission("android.permission.CAMERA");
        // Already granted, so the state is answered at once without a request, and exactly three
        // callbacks exist in total.
        assertEquals("1", unity.await("nativePermissionCallback", 3));
        assertEquals(3, unity.all("nativePermissionCallback").size());
    }

    /**
     * Builds a complete privacy config for the local server with lang fixed to ja, so calls that
     * use it pass the parameter check.
     */
    private static String config(String gameId, String fpid) {
        return "{\"baseUrl\":\"" + URL + "\",\"gameId\":\"" + gameId + "\",\"fpid\":\"" + fpid + "\",\"lang\":\"ja\"}";
    }

    /** The system's permission screen answers the last request. */
    private void answer(int state) {
        // Replays the framework's permission result for the last request, reusing its request code
        // and permission names; the single-element result array fits one permission per request.
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        shadowOf(host).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK,
                new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{state}));
    }

    /** The view on top of the game. */
    private View top() {
        ViewGroup content = host.findViewById(android.R.id.content);
        // Added views go at the end of the content frame, so the last child is the one drawn on
        // top; an empty content frame makes this index -1 and getChildAt returns null.
        return content.getChildAt(content.getChildCount() - 1);
    }

    /** Waits until a view of the privacy module is on top of the game (a server's answer opens it). */
    private View awaitTop() {
        // Only a view whose class is in the com.lorlabex packages counts, so the game's own
        // content never satisfies the wait.
        await(() -> top() != null && top().getClass().getName().startsWith("com.lorlabex"));
        return top();
    }

    /** A click on the view showing that text on top of the game. */
    private void tap(String text) {
        // Idling before the search lets pending layout and posted work finish; idling after
        // delivers what the click posted.
        idle();
        View view = find(top(), text);
        assertNotNull(text, view);
        view.performClick();
        idle();
    }

    /** The last shown view under v showing that text (text null: a clickable image, the close button). */
    private static View find(View v, String text) {
        // Only shown views match; with null text it must be a clickable ImageView, otherwise a
        // TextView whose text equals the given text exactly.
        View found = v.isShown() && (text == null ? v instanceof ImageView && v.hasOnClickListeners()
                : v instanceof TextView && text.equals(((TextView) v).getText().toString())) ? v : null;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View child = find(((ViewGroup) v).getChildAt(i), text);
            // Searches children depth first, and any later match replaces an earlier one, so the
            // last matching view in tree order is returned.
            found = child != null ? child : found;
        }
        return found;
    }

    private static WebView webView(View v) {
        // Looks at direct children only and returns null when none is a WebView; a v that is not a
        // ViewGroup throws ClassCastException.
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            if (((ViewGroup) v).getChildAt(i) instanceof WebView) {
                return (WebView) ((ViewGroup) v).getChildAt(i);
            }
        }
        return null;
    }

    private static void await(BooleanSupplier condition) {
        // Polls every 10 ms for up to ten seconds and idles the main looper on each round, so work
        // posted by background answers can run; on timeout it fails with "timed out".
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Interruption is turned into an assertion failure, so callers need no checked
                // exception.
                throw new AssertionError(e);
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
