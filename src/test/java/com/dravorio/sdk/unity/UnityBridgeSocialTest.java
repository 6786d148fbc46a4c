/*
 * Exercises UnityBridge's social calls: community pages, connection state, link and photo shares,
 * friend lists, invites and requests, and the cloud-game notification. A network is picked by an
 * int type, and the tests tie each type to a network through the pages, packages and intents they
 * expect. Each flow either starts an activity, which the test catches with started and answers
 * with finish as the host would, or answers Unity right away. Results are read as the code in each
 * callback's JSON, indexed per callback name. Setup builds the host, waits for init and
 * disconnects types 10 and 15, so each test starts signed out of Facebook and Twitter.
 */
package com.dravorio.sdk.unity;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.facebook.inner.FBBase;
import com.dravorio.sdk.google.PZGoogleHelper;
import com.dravorio.sdk.huawei.PZHuaweiHelper;
import com.dravorio.sdk.twitter.PZTwitterHelper;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.vk.PZVKHelper;
import com.facebook.GraphRequest;
import com.facebook.gamingservices.FriendFinderDialog;
import com.facebook.gamingservices.cloudgaming.AppToUserNotificationSender;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.vk.api.sdk.VK;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.UnityRecorder;

/** The social jobs through UnityBridge: pages, connections, shares, friends, requests, the cloud notification. */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeSocialTest {

    /**
     * The Twitter composer text is expected to be the quote, a space, then linkUrl.
     */
    private static final String LINK = "{\"linkUrl\":\"https://game.example/join\",\"quote\":\"Join me\"}";

    private UnityRecorder unity;
    private PZUnityPlayerActivity host;
    private final UnityBridge bridge = new UnityBridge();
    /**
     * Intents the host has started that no lookup has claimed yet; keeping them here means that
     * looking for one action doesn't lose intents of another.
     */
    private final List<Intent> started = new ArrayList<>();

    @Before
    public void startSdk() {
        unity = UnityRecorder.install();
        host = Robolectric.buildActivity(PZUnityPlayerActivity.class).setup().get();
        bridge.initNativeSDK("{}");
        unity.await("PassportInitCallback");
        // Sign-ins are process-wide, so an earlier test could leave these connected.
        bridge.disconnect(10);
        bridge.disconnect(15);
    }

    @Test
    public void communityPagesOpenInTheNetworksAppWhenInstalledElseInTheBrowser() {
        // Each type is paired with the web page it must open when the network's app is absent.
        String[][] pages = {{"15", "https://twitter.com/dravoriogames"}, {"10", "https://www.facebook.com/dravoriogames"},
                {"17", "https://www.instagram.com/dravoriogames"}, {"12", "https://vk.com/dravoriogames"},
                {"18", "https://www.youtube.com/channel/UCdravoriogames"}};
        for (String[] page : pages) {
            bridge.showCommunity(Integer.parseInt(page[0]));
            assertEquals(page[1], started(Intent.ACTION_VIEW).getDataString());
        }
        install("com.facebook.katana");
        bridge.showCommunity(10);
        Intent app = started(Intent.ACTION_VIEW);
        assertEquals("fb://page/100000000000002", app.getDataString());
        assertEquals("com.facebook.katana", app.getPackage());

        bridge.showCommunity(13); // Google has no community page
        // No started activity at all shows that type 13 opens nothing.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void eachNetworkIsConnectedAfterSignInUntilDisconnectAndAppsAreLookedUpByCode() {
        // isPackageInstalled looks the app up by type code: 19 becomes true once the Line package
        // is installed, while 13 stays false.
        assertFalse(bridge.isPackageInstalled(19));
        install("jp.naver.line.android");
        assertTrue(bridge.isPackageInstalled(19));
        assertFalse(bridge.isPackageInstalled(13));

        // The login callbacks do nothing; connection state is checked afterwards through the
        // bridge alone.
        PZFacebookHelper.getInstance().login(host, (code, message, user) -> { });
        finish(LoginManager.ACTION, RESULT_OK);
        PZTwitterHelper.getInstance().login(host, (code, message, user) -> { });
        finish(TwitterAuthClient.ACTION, RESULT_OK);
        PZGoogleHelper.getInstance().login(host, (code, message, user) -> { });
        finish(GoogleSignIn.ACTION, RESULT_OK);
        PZHuaweiHelper.getInstance().login(host, (code, message, user) -> { });
        finish(PZHuaweiHelper.ACTION, RESULT_OK);
        PZVKHelper.getInstance().login(host, (code, message, user) -> { });
        finish(VK.ACTION, RESULT_OK);
        shadowOf(Looper.getMainLooper()).idle(); // the sign-ins end (VK's users.get, Facebook's me)
        // Checked in the order the sign-ins ran; each must stay connected until its own disconnect
        // and report false after it.
        for (int type : new int[]{10, 15, 13, 21, 12}) {
            assertTrue("connected " + type, bridge.isConnected(type));
            bridge.disconnect(type);
            assertFalse("disconnected " + type, bridge.isConnected(type));
        }
        assertFalse(bridge.isConnected(19)); // Line has no sign-in
    }

    @Test
    public void shareLinkAnswersForFacebookTwitterVkAndLine() throws Exception {
        // The Facebook share dialog must carry the link as its extra, and a RESULT_OK answers code
        // 0.
        bridge.shareLink(10, LINK);
        assertEquals("https://game.example/join", finish(ShareDialog.ACTION, RESULT_OK).getStringExtra("link"));
        assertEquals(0, code(unity.await("ShareLinkCallback", 1)));

        bridge.shareLink(15, LINK); // no Twitter app: sign in, then the in-app composer reports by broadcast
        finish(TwitterAuthClient.ACTION, RESULT_OK);
        assertEquals("Join me https://game.example/join", started(ComposerActivity.ACTION).getStringExtra("text"));
        // The composer's cancel broadcast is what makes the share answer 42002.
        host.sendBroadcast(new Intent("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL"));
        assertEquals(42002, code(unity.await("ShareLinkCallback", 2)));
        // With the Twitter app installed, the share goes through an ACTION_SEND started for a
        // result instead of sign-in and composer.
        install("com.twitter.android");
        bridge.shareLink(15, LINK);
        finish(Intent.ACTION_SEND, RESULT_OK);
        assertEquals(0, code(unity.await("ShareLinkCallback", 3)));

        bridge.shareLink(12, LINK);
        bridge.shareLink(19, LINK);
        assertEquals(45002, code(unity.await("ShareLinkCallback", 4)));
        assertEquals(45001, code(unity.await("ShareLinkCallback", 5)));
        install("com.vkontakte.android");
        install("jp.naver.line.android");
        bridge.shareLink(12, LINK);
        assertEquals("https://game.example/join", started(Intent.ACTION_SEND).getStringExtra(Intent.EXTRA_TEXT));
        bridge.shareLink(19, LINK);
        Uri line = started(Intent.ACTION_VIEW).getData();
        assertTrue(line.toString().startsWith("line://msg/text/Join me"));
        // The regex allows one or more spaces between the quote and the link in the message
        // segment.
        assertTrue(line.getLastPathSegment(), line.getLastPathSegment().matches("Join me +https://game\\.example/join"));
        // Nothing is sent for type 13, which is why only seven ShareLinkCallback messages exist;
        // the sixth and seventh are the VK and Line answers.
        bridge.shareLink(13, LINK); // no share to Google
        assertEquals(Arrays.asList(0, 0), Arrays.asList(code(unity.await("ShareLinkCallback", 6)),
                code(unity.await("ShareLinkCallback", 7))));
        assertEquals(7, unity.all("ShareLinkCallback").size());
    }

    @Test
    public void aTwitterLinkShareWithoutTheAppAnswersWhenTheSignInFails() throws Exception {
        bridge.shareLink(15, LINK);
        // Cancelling the sign-in must end the share with 42001 before any composer opens.
        finish(TwitterAuthClient.ACTION, RESULT_CANCELED);
        assertEquals(42001, code(unity.await("ShareLinkCallback")));
    }

    @Test
    public void sharePhotoSavesTheImageAndSharesItThroughAContentUri() throws Exception {
        // The path is relative to the test's working directory.
        byte[] png = Files.readAllBytes(new File("example/photo.png").toPath());
        String photo = "{\"caption\":\"My base\",\"linkUrl\":\"https://game.example/join\"}";
        // Line is not installed yet, so the first photo share answers 45001.
        bridge.sharePhoto(19, photo, png, png.length);
        assertEquals(45001, code(unity.await("SharePhotoCallback", 1)));
        install("jp.naver.line.android");
        install("com.instagram.android");
        install("com.twitter.android");

        bridge.sharePhoto(19, photo, png, png.length);
        assertEquals(0, code(unity.await("SharePhotoCallback", 2)));
        assertContentUri(started(Intent.ACTION_SEND));
        // The bytes must land unchanged in temp1.png under the host's external cache, and the
        // share must point at them through a content URI.
        assertArrayEquals(png, Files.readAllBytes(new File(host.getExternalCacheDir(), "temp1.png").toPath()));
        bridge.sharePhoto(17, photo, png, png.length);
        assertEquals(0, code(unity.await("SharePhotoCallback", 3)));
        assertContentUri(started(Intent.ACTION_SEND));
        // With the Twitter app installed, the photo share answers only after the ACTION_SEND
        // result arrives.
        bridge.sharePhoto(15, photo, png, png.length);
        assertContentUri(finish(Intent.ACTION_SEND, RESULT_OK));
        assertEquals(0, code(unity.await("SharePhotoCallback", 4)));
        bridge.sharePhoto(10, photo, png, png.length);
        // The Facebook dialog carries the caption, and cancelling it answers 41002.
        assertEquals(Arrays.asList("My base"), finish(ShareDialog.ACTION, RESULT_CANCELED).getStringArrayListExtra("captions"));
        assertEquals(41002, code(unity.await("SharePhotoCallback", 5)));

        // With no bytes given, the image must come from imageUrl; fetching it fails here and the
        // answer must be 45003.
        bridge.sharePhoto(19, "{\"imageUrl\":\"http://127.0.0.1:9/none.png\"}", null, 0);
        assertEquals(45003, code(unity.await("SharePhotoCallback", 6)));
    }

    @Test
    public void friendsAreTheFacebookAccountsFriendsWithAvatarsOfTheSizeSet() throws Exception {
        // The friend is registered before any sign-in, so the first friends call shows that 41006
        // comes from being signed out, not from an empty list.
        GraphRequest.addFriend("7001", "Ana");
        bridge.friends(10);
        assertEquals(41006, code(unity.await("FriendsCallback", 1)));

        PZFacebookHelper.getInstance().login(host, (code, message, user) -> { });
        finish(LoginManager.ACTION, RESULT_OK);
        // The avatar size set here must appear as the width and height query values of each
        // avatarUrl.
        bridge.setAvatarSize(120, 80);
        bridge.friends(10);
        JSONObject ana = new JSONObject(unity.await("FriendsCallback", 2)).getJSONArray("friends").getJSONObject(0);
        assertEquals("7001", ana.getString("openId"));
        assertEquals("Ana", ana.getString("nickname"));
        assertTrue(ana.getString("avatarUrl").endsWith("width=120&height=80"));

        Locale device = Locale.getDefault();
        Locale.setDefault(new Locale("fa")); // a device that writes Persian digits
        try {
            // The size must still end as ASCII digits, so writing it must not follow the default
            // locale.
            bridge.friends(10);
            ana = new JSONObject(unity.await("FriendsCallback", 3)).getJSONArray("friends").getJSONObject(0);
            assertTrue(ana.getString("avatarUrl").endsWith("width=120&height=80"));
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void inviteAndRequestGoThroughTheGameRequestDialog() throws Exception {
        bridge.invite(10, "{\"title\":\"Come\",\"message\":\"Play with me\"}");
        Intent dialog = started(GameRequestDialog.ACTION);
        assertEquals("Play with me", dialog.getStringExtra("message"));
        // The dialog's "to" list becomes the callback's recipients, and the callback must also
        // carry a non-empty requestId.
        shadowOf(host).receiveResult(dialog, RESULT_OK, new Intent().putStringArrayListExtra("to", new ArrayList<>(Arrays.asList("7001", "7002"))));
        JSONObject invite = new JSONObject(unity.await("InviteCallback"));
        assertEquals(0, invite.getInt("code"));
        assertEquals("[\"7001\",\"7002\"]", invite.getJSONArray("recipients").toString());
        assertFalse(invite.getString("requestId").isEmpty());

        String request = "{\"title\":\"Gift\",\"message\":\"A gift\",\"data\":\"gift:1\",\"recipients\":[\"7001\"],\"filterType\":1}";
        bridge.request(10, request);
        // filterType 1 is expected to become the APP_USERS filter.
        assertEquals("APP_USERS", finish(GameRequestDialog.ACTION, RESULT_OK).getStringExtra("filters"));
        assertEquals("[\"7001\"]", new JSONObject(unity.await("RequestCallback", 1)).getJSONArray("recipients").toString());
        bridge.request(10, request);
        // A cancelled request dialog answers 41002.
        finish(GameRequestDialog.ACTION, RESULT_CANCELED);
        assertEquals(41002, code(unity.await("RequestCallback", 2)));
    }

    @Test
    public void inviteAndRequestBeforeFacebookIsSetUpSetItUpAndShowTheDialog() throws Exception {
        // Reset before each call, so invite and request must each set Facebook up on their own
        // before showing the dialog.
        forgetFacebookSetUp();
        bridge.invite(10, "{\"title\":\"Come\",\"message\":\"Play with me\"}");
        finish(GameRequestDialog.ACTION, RESULT_OK);
        assertEquals(0, code(unity.await("InviteCallback")));
        forgetFacebookSetUp();
        bridge.request(10, "{\"title\":\"Gift\",\"message\":\"A gift\",\"recipients\":[\"7001\"]}");
        finish(GameRequestDialog.ACTION, RESULT_OK);
        assertEquals(0, code(unity.await("RequestCallback")));
    }

    @Test
    public void facebookCloudChannelFindsFriendsAndSendsFacebookLocalNotifications() throws Exception {
        // The channel is set by reflection so that the next initNativeSDK takes the Facebook cloud
        // path; the finally block restores it.
        Field channel = PZChannelConfig.class.getDeclaredField("channel");
        channel.setAccessible(true);
        channel.set(PZChannelConfig.getInstance(), "facebook");
        try {
            bridge.initNativeSDK("{}");
            // This is the second PassportInitCallback, because setup already consumed the first.
            unity.await("PassportInitCallback", 2);
            bridge.friends(10);
            // On this channel, friends opens the FriendFinderDialog instead of reading a friend
            // list.
            finish(FriendFinderDialog.ACTION, RESULT_OK);
            assertEquals(0, code(unity.await("FriendsCallback")));

            bridge.displayLocalNotification("{\"title\":\"Energy\",\"message\":\"Full again\",\"delay\":3600,\"data\":\"energy\"}");
            assertEquals(0, code(unity.await("RecvNotificationCallback", 1)));
            AppToUserNotificationSender.Notification sent = AppToUserNotificationSender.SCHEDULED.get(AppToUserNotificationSender.SCHEDULED.size() - 1);
            // The JSON delay must become timeInterval and data must become payload of the last
            // scheduled notification.
            assertEquals(Arrays.asList("Energy", "Full again", 3600, "energy"), Arrays.asList(sent.title, sent.body, sent.timeInterval, sent.payload));
            bridge.displayLocalNotification("{\"message\":\"no title\"}");
            // A notification without a title is expected to answer 44003.
            assertEquals(44003, code(unity.await("RecvNotificationCallback", 2)));
        } finally {
            // Channel, cloud flag and Facebook connection are process-wide, so they are reset to
            // keep them from reaching later tests.
            channel.set(PZChannelConfig.getInstance(), "google_play");
            PZPlatform.getInstance().setIsFBCloudeGame(false);
            bridge.disconnect(10);
        }
    }

    /** As in a new process whose game calls before initNativeSDK: Facebook isn't set up yet. */
    private static void forgetFacebookSetUp() throws Exception {
        // These are static fields, which is why they are set with a null target.
        Field initialized = FBBase.class.getDeclaredField("initialized");
        Field callbackManager = FBBase.class.getDeclaredField("mCallbackManager");
        initialized.setAccessible(true);
        callbackManager.setAccessible(true);
        initialized.set(null, false);
        callbackManager.set(null, null);
    }

    /**
     * Registers the package with the shadow package manager, so the SDK's installed-app lookups
     * find it.
     */
    private void install(String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        shadowOf(host.getPackageManager()).installPackage(app);
    }

    /** Waits (ten seconds at most) for the SDK to start an activity with that action, and gives its intent. */
    private Intent started(String action) {
        // Polls because the SDK may start the activity from posted or background work rather than
        // directly in the call.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            // Running the main looper first lets posted work start its activities before the queue
            // is drained.
            shadowOf(Looper.getMainLooper()).idle();
            int end = started.size();
            for (Intent i; (i = shadowOf(host).getNextStartedActivity()) != null; ) {
                started.add(end, i);
            }
            for (Intent i : started) {
                if (action.equals(i.getAction())) {
                    // Removed once claimed, so a later lookup never returns the same intent twice.
                    started.remove(i);
                    return i;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // fail throws, so the null return is never reached.
        fail("no activity " + action + " started");
        return null;
    }

    /** Hands the activity the SDK started with that action its result, as the host does. */
    private Intent finish(String action, int resultCode) {
        Intent intent = started(action);
        // The result data is an empty intent rather than null, so the SDK always reads from a
        // non-null intent.
        shadowOf(host).receiveResult(intent, resultCode, new Intent());
        return intent;
    }

    private static void assertContentUri(Intent share) {
        // The shared image must be a content URI rather than a file path.
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
    }

    private static int code(String message) throws Exception {
        return new JSONObject(message).getInt("code");
    }
}
