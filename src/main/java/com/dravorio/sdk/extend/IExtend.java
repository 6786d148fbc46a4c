/*
 * Declares the extended SDK operations behind one interface: connection state, crash reporting,
 * game invites and requests, login, identity and version queries, web view and survey screens,
 * store pages, friend and order lists, sharing, headset and screen listeners, and permissions.
 * Several calls take an int mode that selects what they act on. Asynchronous results come back
 * through the listener passed in, not through return values. Every member is marked @Keep, so
 * shrinking keeps it reachable by name.
 */
package com.dravorio.sdk.extend;

import androidx.annotation.Keep;

import com.dravorio.sdk.Listener.FriendListener;
import com.dravorio.sdk.Listener.GameRequestListener;
import com.dravorio.sdk.Listener.HeadsetConnectListener;
import com.dravorio.sdk.Listener.OnHistoryOrdersListener;
import com.dravorio.sdk.Listener.OnScreenChangeListener;
import com.dravorio.sdk.Listener.PermissionGrantedListener;
import com.dravorio.sdk.Listener.PermissionResultListener;
import com.dravorio.sdk.Listener.ShareLinkListener;
import com.dravorio.sdk.Listener.SharePhotoListener;
import com.dravorio.sdk.Listener.SurveyListener;
import com.dravorio.sdk.Listener.WebViewListener;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@Keep
public interface IExtend {

    /**
     * isConnected, disconnect and isPackageInstalled take only a mode, so the implementation alone
     * decides which target each value selects.
     */
    @SuppressWarnings("all")
    @Keep
    boolean isConnected(int mode);

    @SuppressWarnings("all")
    @Keep
    void disconnect(int mode);

    @SuppressWarnings("all")
    @Keep
    public boolean isPackageInstalled(int mode);

    @SuppressWarnings("all")
    @Keep
    void setCrashUserId(String userId);
    @SuppressWarnings("all")
    @Keep
    void setCrashCustomKey(Map<String ,Object> customKeys);
    @SuppressWarnings("all")
    @Keep
    void recordException(String title, String description, String stacktrace);


    @SuppressWarnings("all")
    @Keep
    void invite(final String title, final String message, final GameRequestListener listener);
    /**
     * Unlike invite, request also carries a data payload, an explicit recipient list and a
     * filterType. Both report through GameRequestListener.
     */
    @SuppressWarnings("all")
    @Keep
    void request(final String title, final String message, final String data, final List<String> recipients,
                 final int filterType, final GameRequestListener listener);

    @SuppressWarnings("all")
    @Keep
    void login(String type);

    @SuppressWarnings("all")
    @Keep
    String getChannelName();
    @SuppressWarnings("all")
    @Keep
    String getSDKVersion();
    @SuppressWarnings("all")
    @Keep
    String getCurrentUserId();
    @SuppressWarnings("all")
    @Keep
    String getAppVersion();
    @SuppressWarnings("all")
    @Keep
    String getDeviceId();
    @SuppressWarnings("all")
    @Keep
    String getCurrentClientId();
    @SuppressWarnings("all")
    @Keep
    String getConfigAttrs();

    @SuppressWarnings("all")
    @Keep
    void showWebView( String url,boolean hiddenToolbar, String backgroundColor, WebViewListener webViewListener);
    @SuppressWarnings("all")
    @Keep
    void showSurvey(String collectorHash, JSONObject customVariables, SurveyListener surveyListener);

    /**
     * ScreenChangeWrapper.setScreenChangeListener takes the same listener type and reports width
     * and height in pixels as a JSON string.
     */
    @SuppressWarnings("all")
    @Keep
    void setScreenChangeListener(OnScreenChangeListener listener);
    @SuppressWarnings("all")
    @Keep
    void setAvatarSize(int width,int height);
    @SuppressWarnings("all")
    @Keep
    void showCommunity(int mode);
    @SuppressWarnings("all")
    @Keep
    void storeDetails();
    @SuppressWarnings("all")
    @Keep
    void storeReview();
    @SuppressWarnings("all")
    @Keep
    void friends(int mode, FriendListener friendListener);
    @SuppressWarnings("all")
    @Keep
    void historyOrders(int mode, OnHistoryOrdersListener historyOrdersListener);
    /**
     * HeadsetWrapper.setHeadsetConnectListener has this shape and reports the cached headset state
     * at once.
     */
    @SuppressWarnings("all")
    @Keep
    void setHeadsetConnectListener(HeadsetConnectListener listener);
    @SuppressWarnings("all")
    @Keep
    void shareLink(int mode,String linkUrl, String quote, final ShareLinkListener listener);
    /**
     * The photo is passed as raw bytes together with their length and an image URL.
     */
    @SuppressWarnings("all")
    @Keep
    void sharePhoto(int mode, byte[] photo,int length,String imageUrl,String caption, String linkUrl, SharePhotoListener sharePhotoListener);

    /**
     * PermissionWrapper's static requestPermission takes an Activity plus the modes NOTIFICATION,
     * MICROPHONE and CAMERA, and answers later through the listener.
     */
    @SuppressWarnings("all")
    @Keep
    void requestPermission(final int mode, final PermissionResultListener listener);
    /**
     * The matching static hasPermission in PermissionWrapper calls the listener before returning.
     */
    @SuppressWarnings("all")
    @Keep
    void hasPermission(final int mode, final PermissionGrantedListener listener);
}
