package com.obterex.sdk.cms.interfaces;

/**
 * 视图状态回调
 */
public interface LoadCallback<T> {
    /**
     * 回调入口
     *
     * @param data 数据
     */
    void onCallback(T data);
}
