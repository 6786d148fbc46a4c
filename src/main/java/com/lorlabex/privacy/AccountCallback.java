/*
 * A single-method callback through which a result string is handed back.
 */
package com.lorlabex.privacy;

public interface AccountCallback {
    /**
     * result is a JSON string holding "code" and "msg".
     */
    void onResult(String result);
}
