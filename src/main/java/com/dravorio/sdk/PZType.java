/*
 * Integer codes for account types, social platforms, login methods and analytics or attribution
 * plugins, plus an enum that maps some of these codes to a display name and a helper class name.
 * The source-only annotations mark which group an int parameter belongs to. They are dropped at
 * compile time and list no values, so nothing checks the ints passed in.
 */
package com.dravorio.sdk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PZType {
    /**
     * UID
     */
    public static final int TYPE_AUTO  = 0;
    /**
     * UID group: TYPE_AUTO is 0, TYPE_GUEST 1, TYPE_UI 2.
     */
    public static final int TYPE_GUEST = 1;
    public static final int TYPE_UI    = 2;

    /**
     * SOCIAL
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PZSocialType{}
    /**
     * Social codes run from 10 to 22 with gaps; login codes sit in the 100s and plugin codes in
     * the 200s, so the groups do not overlap.
     */
    public static final int TYPE_FACEBOOK   = 10;
    public static final int TYPE_VK         = 12;
    public static final int TYPE_GOOGLE     = 13;
    public static final int TYPE_TWITTER    = 15;
    public static final int TYPE_INSTAGRAM  = 17;
    public static final int TYPE_YOUTUBE    = 18;
    public static final int TYPE_LINE       = 19;
    public static final int TYPE_FB_CLOUD   = 20;
    public static final int TYPE_HUAWEI     = 21;
    public static final int TYPE_SAMSUNG    = 22;

    /**
     * LOGIN
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PZLoginType{}
    public static final int TYPE_PHONE      = 101;
    public static final int TYPE_EMAIL      = 102;

    /**
     * SHARE
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PZShareType{}

    /**
     * FANSPAGE
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PZFansPageType{}

    /**
     * PZPlugin
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PZPluginType{}
    public static final int TYPE_APPSFLYER  = 201;
    public static final int TYPE_ADJUST     = 202;
    public static final int TYPE_FIREBASE   = 203;
    public static final int TYPE_MBI        = 204;

    /**
     * PZPlugin with class
     */
    public enum PZPlugin {
        /**
         * Each constant ties a code to a short name and a fully qualified class name. The codes
         * are unique across constants, so a lookup by code finds at most one match.
         */
        PZ_FACEBOOK(TYPE_FACEBOOK,  "Facebook", "com.dravorio.sdk.facebook.PZFacebookHelper"),
        PZ_TWITTER(TYPE_TWITTER,    "Twitter",  "com.dravorio.sdk.twitter.PZTwitterHelper"),
        PZ_GOOGLE(TYPE_GOOGLE,      "Google",   "com.dravorio.sdk.google.PZGoogleHelper"),
        PZ_VK(TYPE_VK,              "VK",       "com.dravorio.sdk.vk.PZVKHelper"),
        PZ_HUAWEI(TYPE_HUAWEI,      "HW",       "com.dravorio.sdk.huawei.PZHuaweiHelper"),
        PZ_SAMSUNG(TYPE_SAMSUNG,    "Samsung",  "com.dravorio.sdk.samsung.payment.PZSamsungHelper"),
        PZ_ADJUST(TYPE_ADJUST,      "Adjust",   "com.dravorio.sdk.adjust.PZAdjustHelper"),
        PZ_APPSFLYER(TYPE_APPSFLYER,"Appsflyer","com.dravorio.sdk.appsflyer.PZAppsflyerHelper"),
        PZ_FIREBASE(TYPE_FIREBASE,  "Firebase", "com.dravorio.sdk.analyze.PZFirebaseHelper"),
        PZ_MBI(TYPE_MBI,            "MBI",      "com.dravorio.sdk.mbi.PZAnalyticsSDK");

        private final int type;
        private final String name;
        private final String pluginClass;

        PZPlugin(int type, String name, String pluginClass) {
            this.type = type;
            this.name = name;
            this.pluginClass = pluginClass;
        }

        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getPluginClass() {
            return pluginClass;
        }

        /**
         * Linear scan over values(); for example, 202 yields the Adjust helper class name, while
         * 101 (TYPE_PHONE) matches nothing and returns null. It overloads the instance getter by
         * taking an int.
         */
        public static String getPluginClass(@PZPluginType int type) {
            for (PZPlugin plugin : PZPlugin.values()) {
                if (plugin.getType() == type) {
                    return plugin.getPluginClass();
                }
            }
            return null;
        }
        /**
         * Same scan as above, but it returns the short name; for example, 21 gives "HW", and an
         * unknown code gives null.
         */
        public static String getName(@PZPluginType int type) {
            for (PZPlugin plugin : PZPlugin.values()) {
                if (plugin.getType() == type) {
                    return plugin.getName();
                }
            }
            return null;
        }
    }
}
