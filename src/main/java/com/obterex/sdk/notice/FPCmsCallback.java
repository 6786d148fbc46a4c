/*
 * Game-side listener for the notice page's JavaScript protocol calls and for the page closing.
 */
package com.obterex.sdk.notice;

import java.util.Map;

/**
 * What a notice page tells the game: its fp_commonProtocol calls, and its closing.
 */
public interface FPCmsCallback {
    void onJavaScriptCallback(String functionName, Map<String, String> paramsMap);

    void onClosed();
}
