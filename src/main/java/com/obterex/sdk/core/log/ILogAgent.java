/*
 * Contract for a log agent. It is initialized with a context and game id, accepts extra key-value
 * data, and records named events under a tag with a parameter map.
 */
package com.obterex.sdk.core.log;

import android.content.Context;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

public interface ILogAgent {

    /**
     * Marker for traceEvent's tag parameter. With SOURCE retention it does not survive
     * compilation, so nothing enforces it at runtime.
     */
    @Retention(RetentionPolicy.SOURCE) // 表示注解只保留在源文件中
    @interface LogTag {
    }

    String TAG_CORE = "core";
    String TAG_RUM = "rum";
    String TAG_SDK_LOG = "sdklog";

    String TAG_ACTION = "action";
    String TAG_CUSTOM = "custom";

    String SESSION_END = "session_end";

    // 付费埋点如下
    String PAYMENT = "payment";

    void init(Context ctx, String gameId);

    void setExtData(String key, Object value);

    void traceEvent(String event, @LogTag String tag, Map<String, Object> param);

}
