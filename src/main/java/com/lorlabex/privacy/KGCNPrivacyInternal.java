/*
 * Decides at startup whether to show a first-time or an updated privacy consent dialog, or to
 * allow the user straight away, and reports the result through PrivacyCallback as a JSON string
 * with "code" and "message". updatePrivacy fetches the server's privacy config and caches it in
 * shared preferences. openLocalPrivacy later compares that cache with the stored version and agree
 * time. Agreeing stores the shown version and the current time, so the next check allows without a
 * dialog. Refusing goes through a second confirm dialog before code -1 is reported. The callback
 * is kept in a field, so openLocalPrivacy must run before any dialog button can report.
 */
package com.lorlabex.privacy;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.privacy.data.PrivacyBean;
import com.lorlabex.privacy.impl.view.KGLocalPrivacyPopView;
import com.lorlabex.privacy.impl.view.KGPrivacyWebView;
import com.lorlabex.privacy.net.ApiManager;
import com.lorlabex.privacy.util.SpanUtil;
import com.obterex.sdk.core.FPSDK;
import com.obterex.sdk.core.http.FPRequest;
import com.obterex.sdk.core.http.FPResponse;
import com.obterex.sdk.core.http.interfaces.FPCallback;
import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPJson;
import com.obterex.sdk.core.utils.FPSPUtil;
import com.obterex.sdk.core.utils.FPUIUtil;
import com.obterex.sdk.core.widget.FPViewManager;
import com.obterex.sdk.core.widget.IFPView;

import org.json.JSONArray;
import org.json.JSONObject;

public enum KGCNPrivacyInternal {
    INSTANCE;
    /**
     * Set by openLocalPrivacy and used by the dialog buttons and by the error path in
     * openUpdatePrivacy.
     */
    private PrivacyCallback privacyCallback;

    /**
     * With no cached config, version and timestamp stay -1, so only the first-time dialog or a
     * direct allow can result.
     */
    public void openLocalPrivacy(PrivacyCallback callback) {
        privacyCallback = callback;
        Activity activity = FPSDK.getActivity();
        String config = FPSPUtil.getStr(activity, Constant.PRIVACY_CONFIG_SP);

        long timestamp = -1, version = -1;
        if (!TextUtils.isEmpty(config)) {
            JSONObject json = FPJson.toJObject(config);
            version = json.optInt("version", -1);
            timestamp = json.optLong("timestamp", -1);
        }
        long lastPrivacyVersion = FPSPUtil.getLong(activity, Constant.LAST_PRIVACY_VERSION_SP, -1);
        long lastAgreePrivacyTimestamp = FPSPUtil.getLong(activity, Constant.LAST_AGREE_TIMESTAMP_SP, -1);

        // Example: if the stored version is 1 and the stored agree time is 400, a cached config
        // with version 2 and timestamp 500 shows the update dialog. With version 2 and timestamp
        // 300 the user is allowed directly, because both conditions must hold. The agree time is
        // stored in seconds, so the config timestamp needs the same unit for this comparison to
        // mean anything.
        if (lastPrivacyVersion <= 0) {
            // 第一次弹出
            openFirstPrivacy();
        } else if (version > lastPrivacyVersion && timestamp > lastAgreePrivacyTimestamp) {
            // 公告有更新
            openUpdatePrivacy(config);
        } else {
            // 接口没有更新 直接允许
            callback.onPrivacyCallback(getResult(0, "allowed!"));
        }
    }

    /**
     * Builds the first-time message from string resources. Each document's text gets a clickable
     * span that opens its URL in a web view, plus a blue colour span. Agreeing stores
     * DEFAULT_PRIVACY_VERSION.
     */
    private void openFirstPrivacy() {
        String title = FPUIUtil.getString("kg_privacy_policy_cn_title_new");
        String msg = FPUIUtil.getString("kg_privacy_policy_cn_content_new");
        String firstBtn = FPUIUtil.getString("kg_privacy_policy_cn_refuse");
        String secondBtn = FPUIUtil.getString("kg_privacy_policy_cn_agree");

        SpannableString linkedMsg = new SpannableString(msg);
        SpanUtil.appendSpan(linkedMsg, Constant.USER_AGREEMENT, new ClickableSpan() {
            @Override
            public void onClick(View view) {
                ((TextView) view).setHighlightColor(Color.TRANSPARENT);
                FPViewManager.showView(new KGPrivacyWebView(FPSDK.getActivity(), Constant.USER_AGREEMENT_URL));
            }
        });
        SpanUtil.appendSpan(linkedMsg, Constant.USER_AGREEMENT, new ForegroundColorSpan(Color.parseColor("#4081cc")));
        SpanUtil.appendSpan(linkedMsg, Constant.PRIVACY_POLICY, new ClickableSpan() {
            @Override
            public void onClick(View view) {
                ((TextView) view).setHighlightColor(Color.TRANSPARENT);
                FPViewManager.showView(new KGPrivacyWebView(FPSDK.getActivity(), Constant.PRIVACY_POLICY_URL));
            }
        });
        SpanUtil.appendSpan(linkedMsg, Constant.PRIVACY_POLICY, new ForegroundColorSpan(Color.parseColor("#4081cc")));
        SpanUtil.appendSpan(linkedMsg, Constant.CHILD_PROTECTION, new ClickableSpan() {
            @Override
            public void onClick(View view) {
                ((TextView) view).setHighlightColor(Color.TRANSPARENT);
                FPViewManager.showView(new KGPrivacyWebView(FPSDK.getActivity(), Constant.CHILD_PROTECTION_URL));
            }
        });
        SpanUtil.appendSpan(linkedMsg, Constant.CHILD_PROTECTION, new ForegroundColorSpan(Color.parseColor("#4081cc")));
        showPrivacyView(title, linkedMsg, firstBtn, secondBtn, Constant.DEFAULT_PRIVACY_VERSION);
    }

    /**
     * The dialog text comes from the cached config's "content". Each "privacy" entry with a
     * non-empty value turns that text into a link to the entry's link. A missing "content" or bad
     * JSON throws; the user is then reported as allowed (code 0) and no dialog is shown.
     */
    private void openUpdatePrivacy(String configJson) {
        try {
            JSONObject json = FPJson.toJObject(configJson);
            long version = json.optLong("version", -1);
            SpannableString linkedMsg = new SpannableString(json.getString("content"));
            JSONArray privacy = json.optJSONArray("privacy");
            if (privacy != null) {
                for (int i = 0; i < privacy.length(); i++) {
                    PrivacyBean privacyBean = new PrivacyBean(privacy.optJSONObject(i));
                    if (!TextUtils.isEmpty(privacyBean.getValue())) {
                        // privacyBean is a separate variable in each pass of the loop, so each
                        // span opens its own link.
                        SpanUtil.appendSpan(linkedMsg, privacyBean.getValue(), new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                ((TextView) view).setHighlightColor(Color.TRANSPARENT);
                                FPViewManager.showView(new KGPrivacyWebView(FPSDK.getActivity(), privacyBean.getLink()));
                            }
                        });
                        SpanUtil.appendSpan(linkedMsg, privacyBean.getValue(), new ForegroundColorSpan(Color.parseColor("#4081cc")));
                    }
                }
            }

            String title = FPUIUtil.getString("kg_privacy_policy_update_cn_title_new");
            String firstBtn = FPUIUtil.getString("kg_privacy_policy_cn_refuse");
            String secondBtn = FPUIUtil.getString("kg_privacy_policy_cn_agree");
            showPrivacyView(title, linkedMsg, firstBtn, secondBtn, version);
        } catch (Exception e) {
            FPLog.e(KGPrivacy.TAG + "openUpdatePrivacy：" + e.toString());
            privacyCallback.onPrivacyCallback(getResult(0, "allow!"));
        }
    }

    /**
     * The first button (refuse) opens the second confirm dialog and leaves this dialog open. The
     * second button (agree) closes it and reports code 0. It then saves the given version and the
     * current time in seconds, which is what openLocalPrivacy compares against next time.
     */
    private void showPrivacyView(String title, CharSequence msg, String firstBtn, String secondBtn, long version) {
        Activity activity = FPSDK.getActivity();

        new KGLocalPrivacyPopView()
                .setWindowGroupId(KGPrivacy.class.getName())
                .setWindowId(KGLocalPrivacyPopView.class.getName())
                .setTitleText(title)
                .setFirstBtnBackground("android_asset://kg-common-view/sdk__pop_btn_3.png")
                .setFirstBtnText(firstBtn)
                .setSecondBtnBackground("android_asset://kg-common-view/sdk__pop_btn_2.png")
                .setSecondBtnText(secondBtn)
                .setMessage(msg)
                .setFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView kgHintView, View view) {
                        openSecondConfirm(version);
                    }
                })
                .setSecondBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView kgHintView, View view) {
                        kgHintView.closeCurrentView();
                        privacyCallback.onPrivacyCallback(getResult(0, "allowed!"));
                        FPSPUtil.putSync(activity, Constant.LAST_PRIVACY_VERSION_SP, version);
                        FPSPUtil.putSync(activity, Constant.LAST_AGREE_TIMESTAMP_SP, System.currentTimeMillis() / 1000);
                    }
                })
                .show();
    }

    /**
     * Cancel closes only this confirm dialog, so the user can still agree in the first one.
     * Confirm closes it and reports code -1 with "disagree!". Nothing is saved, so the dialog
     * appears again on the next check.
     */
    private void openSecondConfirm(long privacyVersion) {
        new KGLocalPrivacyPopView()
                .setWindowGroupId(KGPrivacy.class.getName())
                .setWindowId(KGLocalPrivacyPopView.class.getName())
                .setTitleText(FPUIUtil.getString("kg_privacy_policy_cn_tip"))
                .setMessage(FPUIUtil.getString("kg_privacy_policy_cn_second_content"))
                .setMessageGravity(Gravity.CENTER)
                .setFirstBtnBackground("android_asset://kg-common-view/sdk__pop_btn_3.png")
                .setFirstBtnText(FPUIUtil.getString("kg_privacy_policy_cn_cancel"))
                .setSecondBtnBackground("android_asset://kg-common-view/sdk__pop_btn_2.png")
                .setSecondBtnText(FPUIUtil.getString("kg_privacy_policy_cn_ok"))
                .setFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView kgHintView, View view) {
                        kgHintView.closeCurrentView();
                    }
                })
                .setSecondBtnClickListener(new OnKGClickListener() {
                    public void onClick(IFPView window, View view) {
                        window.closeCurrentView();
                        privacyCallback.onPrivacyCallback(getResult(-1, "disagree!"));
                    }
                })
                .show();
    }

    /**
     * Shapes every PrivacyCallback result, e.g. {"code":0,"message":"allowed!"}.
     */
    protected String getResult(int code, String message) {
        JSONObject result = new JSONObject();
        FPJson.put(result, "code", code);
        FPJson.put(result, "message", message);
        return result.toString();
    }


    /**
     * The request is asynchronous, so a check made before it returns uses the previously cached
     * config. Only a response with code 0 replaces the cache, using its "ret" object. Errors and
     * failures are only logged and keep the old cache.
     */
    public void updatePrivacy(String params) {
        Activity activity = FPSDK.getActivity();

        ApiManager.updateCnPrivacy(new FPCallback() {
            @Override
            public void onResponse(FPResponse response) {
                try {
                    FPLog.d(KGPrivacy.TAG + "updateCnPrivacy onResponse:" + response.toString());

                    JSONObject json = response.bodyJson();
                    int code = json.optInt("code", -1);
                    if (code == 0) {
                        JSONObject retObj = json.getJSONObject("ret");
                        FPSPUtil.putSync(activity, Constant.PRIVACY_CONFIG_SP, retObj.toString());
                    }
                } catch (Exception e) {
                    FPLog.d(KGPrivacy.TAG + "updateCnPrivacy|exception:" + e.toString());
                }
            }

            @Override
            public void onFailure(FPRequest request, Exception e) {
                FPLog.d(KGPrivacy.TAG + "updateCnPrivacy|onError:" + e.toString());
            }
        });
    }

}
