package com.facebook.login;

/** Stand-in for the Facebook login's choice of login screen (only the one the code picks). */
public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
