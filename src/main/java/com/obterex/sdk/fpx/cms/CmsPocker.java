/*
 * Singleton CMS template that drives FPCmsSDK. cmsInit initialises it with the game activity,
 * cmsOpenUrl opens a notice page and relays its JavaScript calls and its close event, and cmsClose
 * closes it. Opening and closing are posted to the UI thread. Every SDK event is reported through
 * BaseWrapperManager.wrapperCallback under module "cms" with status 1, and events are told apart
 * by function name. attachBaseContext and open only log.
 */
package com.obterex.sdk.fpx.cms;

import android.content.Context;

import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPJson;
import com.obterex.sdk.core.utils.thread.FPThreadUtil;
import com.obterex.sdk.fpx.core.base.ActivityStackManager;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.notice.FPCmsCallback;
import com.obterex.sdk.notice.FPCmsSDK;

import java.util.Map;

import org.json.JSONObject;

public final class CmsPocker extends CmsTemplate {

    /**
     * Created eagerly at class load; getInstance logs on every call.
     */
    private static final CmsPocker sInstance = new CmsPocker();

    public static CmsPocker getInstance() {
        FPLog.d("---------- CmsNotice  ----------");
        return sInstance;
    }

    @Override
    public void attachBaseContext(Context context, String config) {
        FPLog.d("---------- CmsNotice | attachBaseContext ----------");
    }

    @Override
    public void init() {
        super.init();
        FPLog.d("---------- CmsNotice | init ----------");
    }

    /**
     * Uses the game activity from ActivityStackManager. Each result goes to the wrapper callback
     * as cms/cmsInit with status 1.
     */
    public void cmsInit(Map<String, Object> param) {
        FPLog.d("---------- CmsNotice | cmsInit ----------");
        FPCmsSDK.getInstance()
                .init(ActivityStackManager.getInstance().getGameActivity(), param, (result) -> {
                    // The SDK's result is passed as the callback payload.
                    BaseWrapperManager.getInstance().wrapperCallback("cms", "cmsInit", 1, "from CMS H5", result);
                });
    }


    @Override
    public void open(Map<String, Object> paramsMap) {
        FPLog.d("---------- ObterexNotice | open ----------");

    }

    /**
     * The url is read inside the UI-thread task, so paramsMap must still hold it when that task
     * runs; a value that is not a String fails the cast there.
     */
    public void cmsOpenUrl(Map<String, Object> paramsMap) {
        FPLog.d("---------- ObterexNotice | cmsOpenUrl ----------");
        FPThreadUtil.runOnUI(() -> {
            String url = (String) paramsMap.get("url");
            FPCmsSDK.getInstance().openNotice(url, new FPCmsCallback() {
                @Override
                public void onJavaScriptCallback(String functionName, Map<String, String> functionParams) {
                    // fp_func carries the JavaScript function name and the other entries are its
                    // parameters.
                    JSONObject jsonObject = new JSONObject();
                    FPJson.put(jsonObject, "fp_func", functionName);
                    for (Map.Entry<String, String> entry : functionParams.entrySet()) {
                        FPJson.put(jsonObject, entry.getKey(), entry.getValue());
                    }
                    // Every JavaScript call arrives under the same function name, so the receiver
                    // tells them apart by fp_func.
                    BaseWrapperManager.getInstance().wrapperCallback("cms", "callNativeAPIForCommon", 1, "from CMS H5", jsonObject);
                }

                @Override
                public void onClosed() {
                    // A close carries no payload.
                    BaseWrapperManager.getInstance().wrapperCallback("cms", "H5ViewDidClose", 1, "from CMS H5", null);
                }
            });
        });

    }

    public void cmsClose(Map<String, Object> paramsMap) {
        FPLog.d("---------- ObterexNotice | cmsOpenUrl ----------");
        FPThreadUtil.runOnUI(() -> {
            // paramsMap is not read; closing is posted to the UI thread like opening.
            FPCmsSDK.getInstance().closeCms();
        });
    }

    @Override
    public String getName() {
        return "cms notice";
    }

    @Override
    public String getVersion() {
        return "0.0.1";
    }
}
