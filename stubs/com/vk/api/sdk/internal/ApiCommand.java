package com.vk.api.sdk.internal;

import com.vk.api.sdk.VKApiManager;
import com.vk.api.sdk.exceptions.VKApiException;

import java.io.IOException;

/** Stand-in for a VK API command: what VK.execute runs with the API manager. */
public abstract class ApiCommand<Response> {

    protected abstract Response onExecute(VKApiManager manager) throws InterruptedException, IOException, VKApiException;

    public Response execute(VKApiManager manager) throws InterruptedException, IOException, VKApiException {
        return onExecute(manager);
    }
}
