/*
 * Application-level entry to FPX: a process-wide instance whose attachBaseContext passes the
 * Application and its base context to BaseWrapperManager.
 */
package com.obterex.sdk.fpx.core;

import android.app.Application;
import android.content.Context;

import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

/**
 * The application side of FPX: reads the config files and loads the modules they name.
 */
public final class FPXInternal {

    /**
     * Created eagerly when the class loads.
     */
    private static final FPXInternal sInstance = new FPXInternal();

    public static FPXInternal getInstance() {
        return sInstance;
    }

    public void attachBaseContext(Application app, Context base) {
        BaseWrapperManager.getInstance().attachBaseContext(app, base);
    }
}
