package com.obterex.sdk.cms.interfaces;

import org.json.JSONObject;

/**
 * msg has the shape built by FPCms.buildJson, with "type" and "data".
 */
public interface OnCmsCallback {
    /**
     * 回调入口
     *
     * @param msg 数据 json
     */
    void onCallback(JSONObject msg);
}
