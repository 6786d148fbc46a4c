package com.obterex.sdk.notice;

import android.content.Context;

import com.obterex.sdk.core.FPSDK;
import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.widget.FPViewManager;
import com.obterex.sdk.core.utils.thread.FPThreadUtil;
import com.obterex.sdk.h5.FunH5SDK;
import com.obterex.sdk.notice.api.FPCmsApi;
import com.obterex.sdk.notice.view.CMSH5Activity;

import java.util.Map;

/**
 * Created lazily as a singleton. init stores the context and init params, and openNotice does
 * nothing until then.
 */
public final class FPCmsSDK {
    private static final String TAG = "FPCmsSDK";
    public static final String VERSION = "1.0.0";
    public FPCmsCallback cmsCallback;

    private static FPCmsSDK instance;

    private Context mContext;
    private Map<String, Object> initParams;


    public static FPCmsSDK getInstance() {
        if (instance == null) {
            instance = new FPCmsSDK();
        }
        return instance;
    }


    /**
     * Also initialises FunH5SDK with the same context, then asks for required notices. The result
     * goes to initCallback, which may be null.
     */
    public void init(Context context, Map<String, Object> initParams, FPCmsInitCallback initCallback) {
        this.initParams = initParams;
        this.mContext = context;
        FPLog.d("{0} {1}", TAG, "start init  version:" + VERSION);
        //init H5
        FunH5SDK.getInstance().init(context);
        //init ask Notice
        FPCmsApi cmsApi = new FPCmsApi();

        cmsApi.askRequiredNotice(result -> {
            if (initCallback != null) {
                initCallback.onInitComplete(result);
            }
        });
    }

    public Map<String, Object> getInitParams() {
        return initParams;
    }


    /**
     * The callback is stored on the UI thread just before showing, replacing any earlier one. The
     * activity is opened from FPSDK.getActivity(), not mContext.
     */
    public void openNotice(String url, FPCmsCallback cmsCallback) {
        if (mContext == null) {
            FPLog.d("{0} {1}", TAG, "open fail: mContext == null");
            return;
        }
        FPThreadUtil.runOnUI(() -> {
            this.cmsCallback = cmsCallback;
            CMSH5Activity.showClass(FPSDK.getActivity(), url);
        });
    }

    public void closeCms() {
        FPViewManager.closeView("cms", "poker");
    }
}
