package com.vk.api.sdk;

/** Stand-in for a parser of a VK API answer. */
public interface VKApiResponseParser<T> {
    T parse(String response);
}
