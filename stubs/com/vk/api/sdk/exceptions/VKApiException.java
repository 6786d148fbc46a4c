package com.vk.api.sdk.exceptions;

/** Stand-in for a failed VK API call. */
public class VKApiException extends Exception {

    public VKApiException(String message) {
        super(message);
    }
}
