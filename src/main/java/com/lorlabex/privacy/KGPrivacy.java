/*
 * Runs the privacy consent flow for the host game and reports each outcome to one stored
 * PrivacyCallback as a JSON string holding a code and a message. The server flow saves the host's
 * settings in a KGConfig and fetches the user's privacy state. It then either reports that consent
 * was already given or shows a select or message popup, and agreePrivacy posts the agreement. The
 * local flow keeps consent in shared preferences and shows its own popup. Codes used: 1 already
 * allowed, 0 agreed, -1 declined, 2 error. Runtime permissions, account deletion and the CN flows
 * are passed on to other singletons.
 */
package com.lorlabex.privacy;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.KGLoadingView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.privacy.data.PrivacyBean;
import com.lorlabex.privacy.impl.view.KGLocalPrivacyPopView;
import com.lorlabex.privacy.impl.view.KGMessagePrivacyPopViewImp;
import com.lorlabex.privacy.impl.view.KGPrivacyWebView;
import com.lorlabex.privacy.impl.view.KGSelectPrivacyPopViewImpl;
import com.lorlabex.privacy.net.ApiManager;
import com.obterex.sdk.core.FPSDK;
import com.obterex.sdk.core.activity.FPLifecycle;
import com.obterex.sdk.core.http.FPRequest;
import com.obterex.sdk.core.http.FPResponse;
import com.obterex.sdk.core.http.interfaces.FPCallback;
import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPJson;
import com.obterex.sdk.core.utils.FPSPUtil;
import com.obterex.sdk.core.utils.FPUIUtil;
import com.obterex.sdk.core.widget.FPViewManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class KGPrivacy {

    /**
     * Prefix put on every log line written by this class, so its entries can be filtered together.
     */
    public  static final String TAG = "[sdk-log-privacy]";

    /**
     * Set by initCallback and used without a null check, so it must be set before any flow here
     * reports a result.
     */
    private PrivacyCallback privacyCallback;

    /**
     * Replaced by openPrivacy or updatePrivacy, or created empty by getConfig; the server response
     * then fills it with privacy entries and the tip message.
     */
    public KGConfig mConfig;

    private static KGPrivacy instance;

    /**
     * Request code sent with requestPermissions; the lifecycle callback ignores permission results
     * that carry any other code.
     */
    private static final int PERMISSION_REQUEST = 0x4B47;

    private KGPrivacy() {
        FPLog.i(TAG + "[KGPrivacy]==> build_name: " + BuildConfig.VERSION_NAME);
    }

    /**
     * Lazy singleton: the first call creates the instance and every later call returns that same
     * object, so its callback and config are shared.
     */
    public static KGPrivacy getInstance() {
        if (instance == null) {
            instance = new KGPrivacy();
        }
        return instance;
    }

    public void initCallback(PrivacyCallback callback) {
        this.privacyCallback = callback;
    }
    public PrivacyCallback getPrivacyCallback(){
        return this.privacyCallback;
    }

    /**
     * Looks the key up in mConfig, which openPrivacy or updatePrivacy must have built first, and
     * opens the entry's link in a web view; a missing entry or empty link is only logged.
     */
    public void openPrivacyWeb(String key) {

        PrivacyBean privacyBean = mConfig.getPrivacyBean(key);

        if (privacyBean != null && !TextUtils.isEmpty(privacyBean.getLink())) {
            String url = privacyBean.getLink();
            KGPrivacyWebView kgPrivacyWebView = new KGPrivacyWebView(FPSDK.getActivity(), url);
            FPViewManager.showView(kgPrivacyWebView);
        } else {
            FPLog.e(TAG + "openPrivacyWeb ==> privacyBean为空");
        }
    }

    /**
     * configJson must hold the string fields baseUrl, gameId, fpid and lang; if any is missing,
     * getString throws and the outer catch reports code 2 "param error!".
     */
    public void openPrivacy(String configJson) {

        try {
            JSONObject json = FPJson.toJObject(configJson);

            String baseUrl = json.getString("baseUrl");
            String gameId = json.getString("gameId");
            String fpid = json.getString("fpid");
            String lang = json.getString("lang");

            mConfig = new KGConfig(baseUrl, gameId, fpid, lang);

            ApiManager.getUserPrivacy(new FPCallback() {
                @Override
                public void onResponse(FPResponse response) {
                    try {
                        FPLog.i(TAG + "[ApiManager|getUserPrivacy|onResponse]==> " + response.bodyString());
                        JSONObject retJson = response.bodyJson();
                        // Reads the config through the singleton, which is the same object as
                        // this.mConfig because only one instance exists.
                        KGConfig kgConfig = KGPrivacy.getInstance().mConfig;
                        // Any code other than 0 counts as failure; a body with no code defaults to
                        // -1 and reports code 2.
                        if (retJson.optInt("code", -1) == 0) {
                            JSONObject ret = retJson.getJSONObject("ret");
                            int privacyType = ret.optInt("privacy_type", 1);
                            JSONArray privacy = ret.optJSONArray("privacy");
                            JSONArray paymentPrivacy = ret.optJSONArray("payment_privacy");
                            // Both arrays are merged into the config, so openPrivacyWeb can later
                            // find their links by key.
                            kgConfig.updatePrivacyBean(privacy);
                            kgConfig.updatePrivacyBean(paymentPrivacy);
                            kgConfig.tipMessage = ret.optString("tip_message");
                            // allowed defaults to true, so a response without the flag reports
                            // code 1 and shows no popup.
                            if (ret.optBoolean("allowed", true)) {
                                privacyCallback.onPrivacyCallback(getResult(1, "already allowed!"));
                            } else {
                                // privacy_type defaults to 1; only 2 picks the message popup, and
                                // 1 or any other value, e.g. 3, shows the select popup.
                                if (privacyType == 1) {
                                    // getJSONArray throws when "privacy" is absent, and the catch
                                    // below turns that into code 2.
                                    KGSelectPrivacyPopViewImpl pop = new KGSelectPrivacyPopViewImpl(ret.getJSONArray("privacy"));
                                    FPViewManager.showView(pop);
                                } else if (privacyType == 2) {
                                    KGMessagePrivacyPopViewImp messagePop = new KGMessagePrivacyPopViewImp(ret.getJSONArray("privacy"));
                                    FPViewManager.showView(messagePop);
                                } else {
                                    KGSelectPrivacyPopViewImpl pop = new KGSelectPrivacyPopViewImpl(ret.getJSONArray("privacy"));
                                    FPViewManager.showView(pop);
                                }
                            }
                        }else{
                            privacyCallback.onPrivacyCallback(getResult(2, "server error!" + response.toString()));
                        }
                    } catch (Exception e) {
                        FPLog.e(TAG + "[ApiManager|getUserPrivacy|onResponse|Exception] ==> ", e);
                        privacyCallback.onPrivacyCallback(getResult(2, "server error!"));
                    }
                }

                @Override
                public void onFailure(FPRequest request, Exception e) {
                    FPLog.e(TAG + "[openPrivacy|getUserPrivacy|onError]==>" + e.toString());
                    privacyCallback.onPrivacyCallback(getResult(2, "server error!"));
                }
            });
        } catch (Exception e) {
            FPLog.e(TAG + "[openPrivacy] ==> param error!"+configJson, e);
            privacyCallback.onPrivacyCallback(getResult(2, "param error!"));
        }
    }

    /**
     * Shows a spinner and posts the agreement. Either way it hides the spinner and closes every
     * view in this class's window group, then reports 0 on server code 0 or 2 otherwise.
     */
    public void agreePrivacy() {

        showLoading();

        ApiManager.agreePrivacy(new FPCallback() {
            @Override
            public void onResponse(FPResponse response) {
                hideLoading();
                JSONObject json = response.bodyJson();

                FPLog.d(TAG + "[ApiManager|agreePrivacy|onResponse]==> " + response.toString());
                // The spinner and the local popup are in this group, so this one call closes them
                // together.
                FPViewManager.closeAllView(KGPrivacy.class.getName());
                if (json.optInt("code", -1) == 0)
                    privacyCallback.onPrivacyCallback(getResult(0, "agree privacy"));
                else
                    privacyCallback.onPrivacyCallback(getResult(2, "server error!" + response.httpCode()));
            }

            @Override
            public void onFailure(FPRequest request, Exception e) {
                hideLoading();
                FPLog.e(TAG + "[ApiManager|agreePrivacy|onError]==> " + e.toString());
                FPViewManager.closeAllView(KGPrivacy.class.getName());
                privacyCallback.onPrivacyCallback(getResult(2, "server error!" + e.getMessage()));
            }
        });
    }

    /**
     * Consent is kept under SP_CN_PRIVACY_STATES, default false; once it is true the call reports
     * code 1 and shows nothing.
     */
    public void openLocalPrivacy() {

        Activity act = FPSDK.getActivity();

        boolean allowed = FPSPUtil.getBool(act, Constant.SP_CN_PRIVACY_STATES, false);
        if (allowed) {
            privacyCallback.onPrivacyCallback(getResult(1, "already allowed!"));
            return;
        }

        // The offsets are fixed character ranges in the localized string, so changing its text
        // means updating them; an offset past the string's length makes setSpan throw.
        Spannable spannableString = new SpannableString(FPUIUtil.getString("kg_privacy_police_cn_message"));
        // Each range gets its own span object, because setting one span instance again on the same
        // Spannable moves it instead of adding a second range.
        spannableString.setSpan(getClickSpan(), 119, 125, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(getClickSpan(), 126, 132, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(getClickSpan(), 133, 141, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(getForSpan(), 119, 125, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(getForSpan(), 126, 132, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(getForSpan(), 133, 141, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // The window group id lets agreePrivacy's closeAllView remove this popup as well.
        new KGLocalPrivacyPopView()
                .setWindowGroupId(KGPrivacy.class.getName())
                .setWindowId(KGLocalPrivacyPopView.class.getName())
                .setTitleText(FPUIUtil.getString("kg_privacy_police_cn_title"))
                .setFirstBtnBackground("android_asset://kg-common-view/sdk__pop_btn_3.png")
                .setFirstBtnText(FPUIUtil.getString("kg_privacy_police_cn_disagree"))
                .setSecondBtnBackground("android_asset://kg-common-view/sdk__pop_btn_2.png")
                .setSecondBtnText(FPUIUtil.getString("kg_privacy_police_cn_agree"))
                .setMessage(spannableString)
                .setFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView view, View v) {
                        view.closeCurrentView();
                        // Nothing is stored on decline, so the next call shows the popup again.
                        privacyCallback.onPrivacyCallback(getResult(-1, "disagree!"));
                    }
                })
                .setSecondBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView view, View v) {
                        view.closeCurrentView();
                        // The callback runs before the flag is saved; from then on the method
                        // returns code 1 at once.
                        privacyCallback.onPrivacyCallback(getResult(0, "allowed!"));
                        FPSPUtil.putBool(act, Constant.SP_CN_PRIVACY_STATES, true);
                    }
                })
                .show();
    }

    /**
     * Returns a new span on each call, for the same reason each range needs its own span.
     */
    private ForegroundColorSpan getForSpan() {
        return new ForegroundColorSpan(Color.parseColor("#4081cc"));
    }

    /**
     * Every range opens the same fixed page in a web view; the highlight color is cleared so the
     * tapped text keeps no highlight.
     */
    private ClickableSpan getClickSpan() {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                String url = "http://privacy-cdn.example/regist-rules_files/regist-rule.html";
                KGPrivacyWebView kgPrivacyWebView = new KGPrivacyWebView(FPSDK.getActivity(), url);
                FPViewManager.showView(kgPrivacyWebView);
            }
        };
    }


    //  CN
    public void openCNLocalPrivacy() {
        KGCNPrivacyInternal.INSTANCE.openLocalPrivacy(privacyCallback);
    }

    /**
     * param needs baseUrl, gameId and fpid, and the language is fixed to "cn"; errors are only
     * logged and no callback is made.
     */
    public void updatePrivacy(String param) {
        try {
            JSONObject json = FPJson.toJObject(param);
            String baseUrl = json.getString("baseUrl");
            String gameId = json.getString("gameId");
            String fpid = json.getString("fpid");
            mConfig = new KGConfig(baseUrl, gameId, fpid, "cn");
            KGCNPrivacyInternal.INSTANCE.updatePrivacy(param);

        } catch (Exception e) {
            FPLog.e(TAG + "[updatePrivacy|Exception] ==> ", e);
        }
    }

    public void restoreAccount(String domain, String params, AccountCallback callback){
        KGAccountDeleteInternal.INSTANCE.restoreAccount(domain, params, callback);
    }

    public void openAccountDelete(String domain, String params, AccountCallback callback) {
        KGAccountDeleteInternal.INSTANCE.openDeleteAccountWeb(domain, params, callback);
    }
    /**
     * permission: the one the game asks for, e.g. android.permission.CAMERA. Its state goes to
     * onPermissionCallback, 1 granted or 0 not: at once when it is granted already, else once the
     * user has answered (the host hands the answer on to FPSDK.onRequestPermissionResult).
     */
    public void requestPermission(String permission){
        Activity act = FPSDK.getActivity();
        if (ContextCompat.checkSelfPermission(act, permission) == PackageManager.PERMISSION_GRANTED) {
            privacyCallback.onPermissionCallback(1);
            return;
        }
        // Registered under one tag, so a later request replaces it rather than adding a second.
        FPSDK.registerLifecycleCallback(KGPrivacy.class.getName(), new FPLifecycle.LifecycleCallback() {
            @Override
            public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                // An empty grantResults, which Android sends when the request is cancelled, counts
                // as not granted and reports 0.
                if (requestCode == PERMISSION_REQUEST) {
                    boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    privacyCallback.onPermissionCallback(granted ? 1 : 0);
                }
            }
        });
        ActivityCompat.requestPermissions(act, new String[]{permission}, PERMISSION_REQUEST);
    }

    /**
     * Creates an empty config on first use, so callers never get null.
     */
    public KGConfig getConfig() {
        if (mConfig == null) {
            mConfig = new KGConfig();
        }
        return mConfig;
    }

    /**
     * Builds the result passed to the callback, e.g. getResult(1, "already allowed!") gives
     * {"code":1,"message":"already allowed!"}.
     */
    private String getResult(int code, String msg) {
        JSONObject json = new JSONObject();
        FPJson.put(json, "code", code);
        FPJson.put(json, "message", msg);
        return json.toString();
    }

    private void showLoading() {

        boolean isExist = FPViewManager.contains(KGPrivacy.class.getName(), KGLoadingView.class.getName());

        // Returns early if the spinner is already in the group, so a repeated agreePrivacy does
        // not stack a second one.
        if (isExist) return;

        KGLoadingView loadingView = KGLoadingView.create(0.0f);
        // The spinner cannot be dismissed by the user; only hideLoading or closeAllView removes
        // it.
        loadingView.setCancelable(false);
        // Joining this class's group lets closeAllView remove the spinner together with the
        // dialogs.
        loadingView.setGroupAndViewId(KGPrivacy.class.getName(), KGLoadingView.class.getName());
        FPViewManager.showView(loadingView);
    }

    private void hideLoading() {
        // Closes just the spinner by its group and view id and leaves the other dialogs open.
        FPViewManager.closeView(KGPrivacy.class.getName(), KGLoadingView.class.getName());
    }


}
