/*
 * Integer codes for the environment, which PZChannelConfig reads from the Puzzle "env" key and
 * sets to SANDBOX by default.
 */
package com.dravorio.sdk.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PZEnv {

    public static final int PRODUCTION = 0;
    public static final int SANDBOX = 1;
    public static final int DEVELOP = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface PZEnvironment {
    }
}
