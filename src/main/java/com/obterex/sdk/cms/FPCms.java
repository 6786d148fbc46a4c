/*
 * Receives the game's configuration and commands and turns them into questionnaire views. `init`
 * stores the config and the callback, and both are read later, so it must run before `sendCmd`.
 * For "openQuestionnaire", `FPCmsApi` asks the server whether a survey applies; on a positive
 * answer the code builds the H5 URL and tracking parameters, then shows an `FPH5View` tagged with
 * this class's view group. `tryCallback` routes messages from the views back to whoever registered
 * in `init`.
 */
package com.obterex.sdk.cms;

import com.obterex.sdk.cms.interfaces.LoadCallback;
import com.obterex.sdk.cms.interfaces.OnCmsCallback;
import com.obterex.sdk.cms.view.FPH5View;
import com.obterex.sdk.core.http.FPHttpUtil;
import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPJson;
import com.obterex.sdk.core.widget.FPViewManager;

import org.json.JSONObject;

public final class FPCms {
    /**
     * 问卷
     */
    public static final String VID_QUESTIONNAIRE = "vid_questionnaire";
    /**
     * view group name
     */
    public static final String VIEW_GROUP = FPCms.class.getName();

    /**
     * Created lazily by the first `Instance()` call and reused by every later call.
     */
    private static FPCms sInstance;

    public static FPCms Instance() {
        if (sInstance == null) {
            sInstance = new FPCms();
        }
        return sInstance;
    }

    /**
     * Wraps a message as {"type": type, "data": data}, e.g. `buildJson("finish", null)` for the
     * close request sent from the web page.
     */
    public static JSONObject buildJson(String type, JSONObject data) {
        JSONObject json = new JSONObject();
        FPJson.put(json, "type", type);
        FPJson.put(json, "data", data);
        return json;
    }

    private OnCmsCallback mCallback;
    private FPConfig mConfig;

    private FPCms() {
    }

    public FPConfig getConfig() {
        return mConfig;
    }

    /**
     * Messages are dropped silently until `init` has registered a callback.
     */
    public void tryCallback(JSONObject msg) {
        if (mCallback != null) {
            mCallback.onCallback(msg);
        }
    }

    /**
     * 初始化
     */
    public void init(JSONObject json, OnCmsCallback callback) {
        // Each call replaces the previous callback and config.
        mCallback = callback;
        mConfig = FPConfig.create(json);
    }

    /**
     * 发送指令
     *
     * @param cmd  指令名
     * @param json 数据
     */
    public void sendCmd(String cmd, JSONObject json) {
        // `cmd` must not be null, since a switch on a null String throws `NullPointerException`;
        // unknown names are only logged.
        switch (cmd) {
            case "openQuestionnaire":
                openQuestionnaire(json);
                break;
            case "cleanAllView":
                cleanAllView();
                break;
            default:
                FPLog.wf("[FPCms|sendCmd] Unsupported cmd:{0} # {1}", cmd, json);
                break;
        }
    }

    /**
     * 打开问卷/调研
     */
    private void openQuestionnaire(JSONObject eventData) {
        FPCmsApi.askRequiredQuestionnaire(eventData, new LoadCallback<JSONObject>() {
            @Override
            public void onCallback(JSONObject baseSurveyJson) {
                // 当前页面已显示
                if (FPViewManager.contains(VIEW_GROUP, VID_QUESTIONNAIRE)) {
                    // The server answer arrives asynchronously, so this check keeps a second
                    // questionnaire from opening over one that is already shown.
                    return;
                }
                // web-view-url
                JSONObject surveyJson = FPJson.optJObject(baseSurveyJson, "surveyData");
                JSONObject surveyDetailJson = FPJson.optJObject(surveyJson, "survey");
                String surveyId = FPJson.optString(surveyDetailJson, "id");
                // check param json
                JSONObject ext = new JSONObject();
                // These parameters become `mParams` of the view, which clones them into its open
                // and close tracking messages.
                FPJson.put(ext, "track_key", FPJson.optString(eventData, "trackKey"));
                FPJson.put(ext, "datafrom", "sdk");
                FPJson.put(ext, "template_id", FPJson.optString(surveyDetailJson, "theme"));
                FPJson.put(ext, "reward_id", FPJson.optString(surveyDetailJson, "gift_id"));
                FPJson.put(ext, "survey_id", surveyId);
                FPJson.put(ext, "rule_id", FPJson.optString(eventData, "eventId"));
                // url
                String url = mConfig.baseUrl
                        + FPJson.optString(surveyJson, "path")
                        + "?game_data="
                        + FPHttpUtil.encode(FPJson.optJObject(baseSurveyJson, "gameData").toString())
                        + "&"
                        + "sdk_version=" + mConfig.sdkVersion + "&os=" + mConfig.os
                        + "&"
                        + "survey_id=" + surveyId;

                // The loaded URL is baseUrl + survey path + "?game_data=" + encoded merged game
                // data + "&sdk_version=1.0&os=android&survey_id=" + id, e.g. base + "/s" gives
                // base/s?game_data=...&sdk_version=1.0&os=android&survey_id=42.
                FPH5View view = FPH5View.create(url, ext);
                // 设置标签
                view.setGroupAndViewId(VIEW_GROUP, VID_QUESTIONNAIRE)
                        // 支持取消
                        .setCancelable(true);
                // The group and view id set above let the `contains` check and `cleanAllView` find
                // this view later.
                FPViewManager.showView(view);

            }
        });
    }

    /**
     * 清除当前所有界面
     */
    private void cleanAllView() {
        // Closes every view registered under `VIEW_GROUP`, questionnaire or not.
        FPViewManager.closeAllView(VIEW_GROUP);
    }

    /**
     * 设置界面数量监听
     */
    private void setViewCountListener() {
        FPViewManager.addViewCountListener(VIEW_GROUP, (inChainSize, inCacheSize) -> {
        });
    }
}
