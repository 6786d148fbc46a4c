/*
 * Called after a wrapped task ends so the next one may start.
 */
package com.obterex.sdk.core.utils.thread.limiter;

public interface Trigger {

    void next();
}
