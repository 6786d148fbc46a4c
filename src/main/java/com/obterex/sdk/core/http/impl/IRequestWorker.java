/*
 * Lets RequestWrapper run its exchange and post results to the main thread.
 */
package com.obterex.sdk.core.http.impl;

/**
 * 实际工作
 */
interface IRequestWorker {

    void sendResponseToUIThread(ResponseWrapper responder);

    void doPost(RequestWrapper request);

    void doGet(RequestWrapper request);

}
