package com.vk.api.sdk.auth;

/** Stand-in for the VK permissions a sign-in asks for (those the code asks). */
public enum VKScope {
    FRIENDS, WALL, EMAIL, PHONE, OFFLINE
}
