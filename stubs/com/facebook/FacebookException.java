package com.facebook;

/** Stand-in for the Facebook SDK's error type: a failed login, dialog or request. */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
