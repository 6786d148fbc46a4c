package com.vk.api.sdk.exceptions;

/** Stand-in for a failed or cancelled VK sign-in. */
public class VKAuthException extends Exception {

    public VKAuthException(String message) {
        super(message);
    }
}
