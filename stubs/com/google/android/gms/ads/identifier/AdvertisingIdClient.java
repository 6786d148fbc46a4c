package com.google.android.gms.ads.identifier;

import android.content.Context;

import standin.Install;

/**
 * Stand-in for Play services' advertising id client (an ads service, which can't run here): the
 * advertising id is this install's id (standin.Install).
 */
public class AdvertisingIdClient {

    /**
     * Unlike Play services, this neither blocks nor throws when called on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return new Info(Install.id(context, "advertising_id"));
    }

    /** The advertising id. */
    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
