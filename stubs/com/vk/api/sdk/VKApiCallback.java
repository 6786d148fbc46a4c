package com.vk.api.sdk;

/** Stand-in for the VK API call callback. */
public interface VKApiCallback<T> {

    void success(T result);

    void fail(Exception error);
}
