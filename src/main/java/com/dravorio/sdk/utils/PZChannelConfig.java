/*
 * Loads the SDK's per-channel settings from a JSON file in the app's assets into one shared object
 * that the rest of the SDK reads through getters. Callers get the object from getInstance and must
 * call init with a Context before reading anything. Until then every field keeps its Java default,
 * except env (SANDBOX) and autoBind (true). init reads the asset text, keeps it in configContent
 * and passes it to parseJson, which walks named top-level sections and copies each key that is
 * present into its field. A few setters let callers replace single values after loading, and
 * toString builds the summary that init logs.
 */
package com.dravorio.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class PZChannelConfig {

    /**
     * Raw asset text exactly as init joined it, with line breaks removed. It stays null if the
     * asset could not be opened on the first init, and it keeps the older text if a later init
     * fails to open it.
     */
    private String configContent;
    /**
     * Defaults to PZEnv.SANDBOX. It is kept when the Puzzle section has no
     * "env" key.
     */
    private int env = PZEnv.SANDBOX;

    /**
     * gameId through notificationUrl, plus googlePlayIAPBase64Key and autoBind, are filled only
     * from the Puzzle section. Each one keeps its prior value when its key is missing there.
     */
    private String gameId;
    private String gameSecret;
    private String callbackId;
    private boolean offlineEnable;
    private boolean debug;
    private String channel;
    private String passportUrl;
    private String paymentUrl;
    private String notificationUrl;
    private String googlePlayIAPBase64Key;
    /**
     * Starts true, and only an "autoBind" key in the Puzzle section can change it. optBoolean
     * yields false for a value that is neither a boolean nor the text "true" or "false", so such a
     * value also turns binding off.
     */
    private boolean autoBind = true;
    /**
     * Receives the whole DeviceFinger section as re-serialized JSON text rather than split into
     * fields. It stays null while that section is absent.
     */
    private String deviceFingerConfigData = null;
    public String getTag_MBI() {
        return tag_MBI;
    }

    /**
     * Overrides the value parsed from the MBI section. A later init call replaces it again if the
     * asset has an MBI "tag" key, because parsing writes every key it finds.
     */
    public void setTag_MBI(String tag_MBI) {
        this.tag_MBI = tag_MBI;
    }

    public String getDeviceFingerConfigData() {
        return deviceFingerConfigData;
    }

    /**
     * Filled from the Google section's "serverClientId" key.
     */
    private String googleServerClientId;
    public String getGoogleServerClientId() {
        return googleServerClientId;
    }

    public void setGoogleServerClientId(String googleServerClientId) {
        this.googleServerClientId = googleServerClientId;
    }

    /**
     * These page values come from several sections: Twitter and Instagram "pagePath", YouTube
     * "channelId", VK "appId", and Facebook "pageId" and "pagePath".
     */
    private String twitterFansPagePath;
    private String insPagePath;
    private String youtubePageChannelId;
    private String vkPageChannelId;
    private String facebookPageId;
    private String facebookPagePath;
    public String getTwitterFansPagePath() {
        return twitterFansPagePath;
    }

    public void setTwitterFansPagePath(String twitterFansPagePath) {
        this.twitterFansPagePath = twitterFansPagePath;
    }

    public String getInsPagePath() {
        return insPagePath;
    }

    public void setInsPagePath(String insPagePath) {
        this.insPagePath = insPagePath;
    }

    public String getYoutubePageChannelId() {
        return youtubePageChannelId;
    }

    public String getVkPageChannelId() {
        return vkPageChannelId;
    }

    public void setVkPageChannelId(String vkPageChannelId) {
        this.vkPageChannelId = vkPageChannelId;
    }

    public String getFacebookPageId() {
        return facebookPageId;
    }

    public void setFacebookPageId(String facebookPageId) {
        this.facebookPageId = facebookPageId;
    }

    public String getFacebookPagePath() {
        return facebookPagePath;
    }

    public void setFacebookPagePath(String facebookPagePath) {
        this.facebookPagePath = facebookPagePath;
    }

    public void setYoutubePageChannelId(String youtubePageChannelId) {
        this.youtubePageChannelId = youtubePageChannelId;
    }

    public String getVkPagePath() {
        return vkPagePath;
    }

    /**
     * Filled from the VK section's "pagePath" key. It has a getter but no setter, so only the
     * asset sets it.
     */
    private String vkPagePath;

    /**
     * Filled from the Twitter section's "key" and "secret" entries. toString masks the secret
     * whenever it is non-empty.
     */
    private String twitterConsumerKey;
    private String twitterConsumerSecret;

    private String tag_MBI;
    private String key_MBI;
    private String url_MBI;

    public String getKey_MBI() {
        return key_MBI;
    }

    public void setKey_MBI(String key_MBI) {
        this.key_MBI = key_MBI;
    }

    public String getUrl_MBI() {
        return url_MBI;
    }

    public void setUrl_MBI(String url_MBI) {
        this.url_MBI = url_MBI;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameSecret() {
        return gameSecret;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public boolean isOfflineEnable() {
        return offlineEnable;
    }

    public boolean isDebug() {
        return debug;
    }

    public int getEnv() {
        return env;
    }

    public String getChannel() {
        return channel;
    }

    public String getGooglePlayIAPBase64Key() {
        return googlePlayIAPBase64Key;
    }

    public boolean isAutoBind() {
        return autoBind;
    }

    public String getPassportUrl() {
        return passportUrl;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }

    public String getNotificationUrl() {
        return notificationUrl;
    }

    // bugly
    private String appId_BLY;

    /**
     * Filled from the Bugly section's "appId" key.
     */
    public String getAppId_BLY() {
        return appId_BLY;
    }

    // facebook
    private String facebook_app_id;
    /**
     * Both sizes are 0 unless the Facebook section sets them, and optInt also gives 0 for a value
     * that is not numeric.
     */
    private int avatarWidth;
    private int avatarHeight;
    private boolean friendsEnable;

    public String getFacebook_app_id() {
        return facebook_app_id;
    }

    public int getAvatarWidth() {
        return avatarWidth;
    }

    public int getAvatarHeight() {
        return avatarHeight;
    }

    public boolean isFriendsEnable() {
        return friendsEnable;
    }

    // adjust
    private String appToken_ADJ;
    /**
     * These tokens are read from the Adjust section's "firstLaunch", "login", "completeTutorial",
     * "payment" and "paymentStart" keys, along with "appToken" for appToken_ADJ.
     */
    private String firstLaunchEventToken_ADJ;
    private String loginEventToken_ADJ;
    private String completeTutorialEventToken_ADJ;
    private String paymentEventToken;
    private String paymentStartToken;

    public String getAppToken_ADJ() {
        return appToken_ADJ;
    }

    public String getFirstLaunchEventToken_ADJ() {
        return firstLaunchEventToken_ADJ;
    }

    public String getLoginEventToken_ADJ() {
        return loginEventToken_ADJ;
    }

    public String getCompleteTutorialEventToken_ADJ() {
        return completeTutorialEventToken_ADJ;
    }

    public String getPaymentEventToken() {
        return paymentEventToken;
    }

    public String getPaymentStartToken() {
        return paymentStartToken;
    }

    // appsflyer
    private String afDevKey;

    public String getAfDevKey() {
        return afDevKey;
    }

    // RUM
    private String appId_RUM;
    /**
     * Filled from the RUM section's "appId", "token", "url", "appId_debug" and "token_debug" keys.
     * url_RUM is stored as given, without the scheme prefix that the BI and MBI URLs receive.
     */
    private String token_RUM;
    private String url_RUM;
    private String appId_RUM_Debug;
    private String token_RUM_Debug;

    // AIHelp
    private String appId_EC;
    /**
     * The AIHelp section's "appId", "appKey" and "domain" keys fill these fields.
     */
    private String appKey_EC;
    private String domain_EC;

    public String getAppId_EC() {
        return appId_EC;
    }

    public String getAppKey_EC() {
        return appKey_EC;
    }

    public String getDomain_EC() {
        return domain_EC;
    }

    // BI
    private String tag_BI;
    /**
     * The BI fields come from the BI section's "tag", "key" and "url" entries.
     */
    private String key_BI;
    private String url_BI;

    public String getTag_BI() {
        return tag_BI;
    }

    public String getKey_BI() {
        return key_BI;
    }

    public String getUrl_BI() {
        return url_BI;
    }


    /**
     * Returns the text even when parseJson stopped partway through it. Sections after the failing
     * one then appear here but not in the fields.
     */
    public String getConfigContent() {
        return configContent;
    }

    public String getTwitterConsumerKey() {
        return twitterConsumerKey;
    }

    public String getTwitterConsumerSecret() {
        return twitterConsumerSecret;
    }

    /**
     * The holder class is loaded on the first call, so the instance is created lazily. JVM class
     * initialization ensures it is created once even when several threads call at the same time.
     * The object stays empty until init runs.
     */
    public static PZChannelConfig getInstance() {
        return PZChannelConfigHolder.INSTANCE;
    }

    private static final class PZChannelConfigHolder {
        private static PZChannelConfig INSTANCE = new PZChannelConfig();
    }

    /**
     * The Context is used only to reach the assets. An IOException, such as a missing asset, is
     * printed and leaves the fields as they were. Calling init again re-parses the asset and
     * overwrites only the keys it contains.
     */
    public void init(Context context) {
        // try-with-resources closes both the reader and the stream, even when reading throws.
        // InputStreamReader uses the platform default charset, which is UTF-8 on Android.
        try (InputStream inputStream = context.getAssets().open("SDKConfig_Android.json");
             BufferedReader br = new BufferedReader(new InputStreamReader(inputStream))) {
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = br.readLine()) != null) {
                // readLine strips line terminators and nothing adds them back. This does not
                // affect valid JSON, because line breaks there are only whitespace between tokens.
                sb.append(line);
            }
            configContent = sb.toString();
            parseJson(configContent);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Logs even after a read failure, in which case the summary shows the defaults.
        Logger.i(toString());
    }

    /**
     * Sections are read in a fixed order from Puzzle to DeviceFinger, and all of them share one
     * catch. Text that is empty or not a JSON object throws at the first step, so no field
     * changes.
     */
    private void parseJson(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);

            if (jsonObject.has("Puzzle")) {
                // Re-parsing the result of optString accepts the section either as a nested
                // object, whose JSON text optString returns, or as a string that holds JSON. Any
                // other value, such as a number, throws JSONException and ends parsing for every
                // section that follows.
                JSONObject temp = new JSONObject(jsonObject.optString("Puzzle"));
                if (temp.has("debug")) {
                    debug = temp.optBoolean("debug");
                }
                if (temp.has("env")) {
                    // optInt turns numeric strings and doubles into an int: "2" becomes 2
                    // (PZEnv.DEVELOP) and 2.7 becomes 2. A non-numeric value becomes 0
                    // (PZEnv.PRODUCTION), and other integers are stored unchecked.
                    env = temp.optInt("env");
                }
                if (temp.has("gameId")) {
                    gameId = temp.optString("gameId");
                }
                // The asset key "secret" fills gameSecret.
                if (temp.has("secret")) {
                    gameSecret = temp.optString("secret");
                }
                if (temp.has("channel")) {
                    channel = temp.optString("channel");
                }
                if (temp.has("callbackId")) {
                    this.callbackId = temp.optString("callbackId");
                }
                if (temp.has("offlineEnable")) {
                    this.offlineEnable = temp.optBoolean("offlineEnable");
                }
                if (temp.has("googlePlayIAPBase64Key")) {
                    this.googlePlayIAPBase64Key = temp.optString("googlePlayIAPBase64Key");
                }
                if (temp.has("autoBind")) {
                    this.autoBind = temp.optBoolean("autoBind");
                }

                if (temp.has("passportUrl")) {
                    this.passportUrl = temp.optString("passportUrl");
                }
                if (temp.has("paymentUrl")) {
                    this.paymentUrl = temp.optString("paymentUrl");
                }
                if (temp.has("notificationUrl")) {
                    this.notificationUrl = temp.optString("notificationUrl");
                }
            }

            if (jsonObject.has("Facebook")) {
                // Besides the login settings, this section also supplies the page id and page path
                // used for the Facebook page.
                JSONObject temp = new JSONObject(jsonObject.optString("Facebook"));
                if (temp.has("appId")) {
                    facebook_app_id = temp.optString("appId");
                }
                if (temp.has("avatarWidth")) {
                    avatarWidth = temp.optInt("avatarWidth");
                }
                if (temp.has("avatarHeight")) {
                    avatarHeight = temp.optInt("avatarHeight");
                }
                if (temp.has("friendsEnable")) {
                    friendsEnable = temp.optBoolean("friendsEnable");
                }
                if (temp.has("pageId")) {
                    facebookPageId = temp.optString("pageId");
                }
                if (temp.has("pagePath")) {
                    facebookPagePath = temp.optString("pagePath");
                }
            }

            if (jsonObject.has("Adjust")) {
                JSONObject temp = new JSONObject(jsonObject.optString("Adjust"));
                if (temp.has("appToken")) {
                    appToken_ADJ = temp.optString("appToken");
                }
                if (temp.has("firstLaunch")) {
                    firstLaunchEventToken_ADJ = temp.optString("firstLaunch");
                }
                if (temp.has("login")) {
                    loginEventToken_ADJ = temp.optString("login");
                }
                if (temp.has("completeTutorial")) {
                    completeTutorialEventToken_ADJ = temp.optString("completeTutorial");
                }
                if (temp.has("payment")) {
                    paymentEventToken = temp.optString("payment");
                }
                if (temp.has("paymentStart")) {
                    paymentStartToken = temp.optString("paymentStart");
                }
            }

            if (jsonObject.has("AppsFlyer")) {
                JSONObject temp = new JSONObject(jsonObject.optString("AppsFlyer"));
                if (temp.has("devKey")) {
                    afDevKey = temp.optString("devKey");
                }
            }

            if (jsonObject.has("RUM")) {
                JSONObject temp = new JSONObject(jsonObject.optString("RUM"));
                if (temp.has("appId")) {
                    appId_RUM = temp.optString("appId");
                }
                if (temp.has("token")) {
                    token_RUM = temp.optString("token");
                }
                // The debug variants are separate keys and are stored apart from appId and token.
                // Nothing here chooses between them based on the debug flag.
                if (temp.has("appId_debug")) {
                    appId_RUM_Debug = temp.optString("appId_debug");
                }
                if (temp.has("token_debug")) {
                    token_RUM_Debug = temp.optString("token_debug");
                }
                if (temp.has("url")) {
                    url_RUM = temp.optString("url");
                }
            }

            if (jsonObject.has("Bugly")) {
                JSONObject temp = new JSONObject(jsonObject.optString("Bugly"));
                if (temp.has("appId")) {
                    appId_BLY = temp.optString("appId");
                }
            }

            if (jsonObject.has("AIHelp")) {
                JSONObject temp = new JSONObject(jsonObject.optString("AIHelp"));
                if (temp.has("appId")) {
                    appId_EC = temp.optString("appId");
                }
                if (temp.has("appKey")) {
                    appKey_EC = temp.optString("appKey");
                }
                if (temp.has("domain")) {
                    domain_EC = temp.optString("domain");
                }
            }

            if (jsonObject.has("BI")) {
                JSONObject temp = new JSONObject(jsonObject.optString("BI"));
                if (temp.has("tag")) {
                    tag_BI = temp.optString("tag");
                }
                if (temp.has("key")) {
                    key_BI = temp.optString("key");
                }
                if (temp.has("url")) {
                    url_BI = temp.optString("url");
                    if (!TextUtils.isEmpty(url_BI) && !url_BI.startsWith("https://") && !url_BI.startsWith("http://")) {
                        url_BI = "https://" + url_BI;
                    }
                }
            }

            if (jsonObject.has("MBI")) {
                JSONObject temp = new JSONObject(jsonObject.optString("MBI"));
                if (temp.has("tag")) {
                    tag_MBI = temp.optString("tag");
                }
                if (temp.has("key")) {
                    key_MBI = temp.optString("key");
                }
                if (temp.has("url")) {
                    url_MBI = temp.optString("url");
                    // Uses the same prefix rule as the BI url.
                    if (!TextUtils.isEmpty(url_MBI) && !url_MBI.startsWith("https://") && !url_MBI.startsWith("http://")) {
                        url_MBI = "https://" + url_MBI;
                    }
                }
            }

            if (jsonObject.has("Twitter")) {
                JSONObject temp = new JSONObject(jsonObject.optString("Twitter"));
                if (temp.has("key")) {
                    twitterConsumerKey = temp.optString("key");
                }
                if (temp.has("secret")) {
                    twitterConsumerSecret = temp.optString("secret");
                }
                if (temp.has("pagePath")) {
                    twitterFansPagePath = temp.optString("pagePath");
                }
            }

            if (jsonObject.has("Instagram")) {
                JSONObject temp = new JSONObject(jsonObject.optString("Instagram"));
                if (temp.has("pagePath")) {
                    insPagePath = temp.optString("pagePath");
                }
            }

            if (jsonObject.has("YouTube")) {
                JSONObject temp = new JSONObject(jsonObject.optString("YouTube"));
                if (temp.has("channelId")) {
                    youtubePageChannelId = temp.optString("channelId");
                }
            }

            if (jsonObject.has("Google")) {
                JSONObject temp = new JSONObject(jsonObject.optString("Google"));
                if (temp.has("serverClientId")) {
                    googleServerClientId = temp.optString("serverClientId");
                }
            }

            if (jsonObject.has("VK")) {
                JSONObject temp = new JSONObject(jsonObject.optString("VK"));
                // The VK "appId" key fills vkPageChannelId; there is no channelId key in this
                // section.
                if (temp.has("appId")) {
                    vkPageChannelId = temp.optString("appId");
                }
                if (temp.has("pagePath")) {
                    vkPagePath = temp.optString("pagePath");
                }
            }

            if (jsonObject.has("DeviceFinger")) {
                JSONObject temp = new JSONObject(jsonObject.optString("DeviceFinger"));
                // Stores the compact serialization, so the spacing from the asset is lost.
                deviceFingerConfigData = temp.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * gameSecret and twitterConsumerSecret are shown as is only when null or empty, so a masked
     * value in the log shows that the secret was set. notificationUrl, vkPageChannelId,
     * vkPagePath, deviceFingerConfigData and configContent are left out of the text.
     */
    @Override
    public String toString() {
        // secrets are masked so they never end up in the log
        return "PZChannelConfig{" +
                "gameId='" + gameId + '\'' +
                ", gameSecret='" + (TextUtils.isEmpty(gameSecret) ? gameSecret : "******") + '\'' +
                ", callbackId='" + callbackId + '\'' +
                ", offlineEnable=" + offlineEnable +
                ", debug=" + debug +
                ", env=" + env +
                ", channel='" + channel + '\'' +
                ", passportUrl='" + passportUrl + '\'' +
                ", paymentUrl='" + paymentUrl + '\'' +
                ", googlePlayIAPBase64Key='" + googlePlayIAPBase64Key + '\'' +
                ", autoBind=" + autoBind +
                ", appId_BLY='" + appId_BLY + '\'' +
                ", facebook_app_id='" + facebook_app_id + '\'' +
                ", avatarWidth=" + avatarWidth +
                ", avatarHeight=" + avatarHeight +
                ", friendsEnable=" + friendsEnable +
                ", facebookPageId='" + facebookPageId + '\'' +
                ", facebookPagePath='" + facebookPagePath + '\'' +
                ", appToken_ADJ='" + appToken_ADJ + '\'' +
                ", firstLaunchEventToken_ADJ='" + firstLaunchEventToken_ADJ + '\'' +
                ", loginEventToken_ADJ='" + loginEventToken_ADJ + '\'' +
                ", completeTutorialEventToken_ADJ='" + completeTutorialEventToken_ADJ + '\'' +
                ", paymentEventToken='" + paymentEventToken + '\'' +
                ", paymentStartToken='" + paymentStartToken + '\'' +
                ", appId_RUM='" + appId_RUM + '\'' +
                ", token_RUM='" + token_RUM + '\'' +
                ", url_RUM='" + url_RUM + '\'' +
                ", appId_RUM_Debug='" + appId_RUM_Debug + '\'' +
                ", token_RUM_Debug='" + token_RUM_Debug + '\'' +
                ", appId_EC='" + appId_EC + '\'' +
                ", appKey_EC='" + appKey_EC + '\'' +
                ", domain_EC='" + domain_EC + '\'' +
                ", tag_BI='" + tag_BI + '\'' +
                ", key_BI='" + key_BI + '\'' +
                ", url_BI='" + url_BI + '\'' +
                ", tag_MBI='" + tag_MBI + '\'' +
                ", key_MBI='" + key_MBI + '\'' +
                ", url_MBI='" + url_MBI + '\'' +
                ", twitterConsumerKey='" + twitterConsumerKey + '\'' +
                ", twitterConsumerSecret='" + (TextUtils.isEmpty(twitterConsumerSecret) ? twitterConsumerSecret : "******") + '\'' +
                ", twitterFansPagePath='" + twitterFansPagePath + '\'' +
                ", insPagePath='" + insPagePath + '\'' +
                ", youtubePageChannelId='" + youtubePageChannelId + '\'' +
                ", googleServerClientId='" + googleServerClientId + '\'' +
                '}';
    }
}
