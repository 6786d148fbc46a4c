/*
 * Loads the CMS template named in the config. attachBaseContext parses the config's sdk_list,
 * instantiates each plugin_class_name that ClassUtils accepts as a CmsTemplate and attaches it
 * with its own entry. init and open forward to the active template and do nothing when none is
 * loaded, so attachBaseContext has to run first for them to take effect.
 */
package com.obterex.sdk.fpx.cms;

import android.app.Application;
import android.content.Context;

import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.core.utils.FPJson;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WrapperInternal {
    /**
     * Null until a plugin loads; each later valid plugin replaces it.
     */
    private CmsTemplate mImpl;

    public WrapperInternal() {

    }

    void attachBaseContext(Application application, Context base, String fpConfig) {
        JSONObject jsonObject = FPJson.toJObject(fpConfig);
        // A config that fails to parse or has no sdk_list entries leaves mImpl null.
        if (jsonObject == null) {
            FPLog.e("notice module init failed, please check config file");
            return;
        }
        final JSONArray sdkPlugin = jsonObject.optJSONArray("sdk_list");
        if (sdkPlugin == null || sdkPlugin.length() == 0) {
            FPLog.e("notice module init failed, please check config file");
            return;
        }
        // every valid plugin is attached; the last one becomes the active implementation
        for (int i = 0; i < sdkPlugin.length(); i++) {
            final JSONObject childObject = sdkPlugin.optJSONObject(i);
            if (childObject == null) {
                continue;
            }
            final String className = childObject.optString("plugin_class_name");
            CmsTemplate template = null;
            // Non-object entries, classes that fail checkClass and a null from getInstance are all
            // skipped without logging.
            if (ClassUtils.checkClass(className, CmsTemplate.class)) {
                template = ClassUtils.getInstance(className, CmsTemplate.class);
            }
            if (null != template) {
                // Each plugin's config string is only its own sdk_list entry.
                template.attachBaseContext(base, childObject.toString());
                mImpl = template;
            }
        }
    }

    public CmsTemplate getTemplateImpl() {
        return mImpl;
    }

    void appOnCreate(Context base) {
    }

    void init(Map<String, String> extra, OnWrapperListener listener) {
        if (mImpl != null) {
            mImpl.init();
        }
    }

    public void open(Map<String, Object> data) {
        if (mImpl != null) {
            mImpl.open(data);
        }
    }
}
