/*
 * Small UI helpers: fetch the content root of FPSDK's current activity, read a string resource by
 * its name, and hand out view ids.
 */
package com.obterex.sdk.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.obterex.sdk.core.FPSDK;
import com.obterex.sdk.core.log.FPLog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * UI相关工具类
 */
public final class FPUIUtil {

    /**
     * 获取 content_id 根布局
     * content_id
     */
    public static ViewGroup getActivityContentView() {
        return (ViewGroup) FPSDK.getActivity().findViewById(android.R.id.content);
    }

    /**
     * 获取res/strings.xml下的string值
     * @param stringIdName string name
     * @return string value
     */
    public static String getString(String stringIdName) {
        Context appCtx = FPSDK.getAppContext();
        Resources resources = appCtx.getResources();
        int id = resources.getIdentifier(stringIdName, "string", appCtx.getPackageName());
        // getIdentifier returns 0 for an unknown name, so the miss is logged and an empty string
        // is returned instead of throwing.
        if (id <= 0) {
            FPLog.d("[FPUIUtil|getString]==> not found string: {0}", stringIdName);
            return "";
        }
        return resources.getString(id);
    }

    /**
     * 生成View的id
     * @return id
     */
    public static int generateViewId() {
        // From API 17 the platform generator is used; older devices fall back to the local counter
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return View.generateViewId();
        }
        if (sNextGeneratedId == null) {
            sNextGeneratedId = new AtomicInteger(1);
        }
        int result;
        int newValue;
        do {
            result = sNextGeneratedId.get();
            newValue = result + 1;
            // Ids stay within 1..0x00FFFFFF, below resource ids, whose top byte is non-zero. When
            // the counter holds 0x00FFFFFF, that value is returned and the counter wraps to 1. The
            // compare-and-set retries if another thread took the same value first.
            if (newValue > 0x00FFFFFF)  newValue = 1;
        } while (!sNextGeneratedId.compareAndSet(result, newValue));
        return result;
    }

    private static AtomicInteger sNextGeneratedId;

}
