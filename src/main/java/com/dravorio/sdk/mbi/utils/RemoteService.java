/*
 * Defines the contract between the event uploader and a transport. Two overloads take the same url
 * and TLS factory, one with text and one with a JSON object. Failures come back as exceptions:
 * ServiceUnavailableException when the server answered but refused, IOException when the exchange
 * itself failed.
 */
package com.dravorio.sdk.mbi.utils;

import java.io.IOException;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

/**
 * Posts a batch of stored events to the collection server. It returns only when the server took
 * the batch: the caller then deletes those events, and keeps them on an exception.
 */
public interface RemoteService {

    /**
     * @param body the events, one JSON object a line
     * @return the server's answer
     */
    String performRequest(String url, String body, SSLSocketFactory socketFactory) throws ServiceUnavailableException, IOException;

    String performRequest(String url, JSONObject body, SSLSocketFactory socketFactory) throws ServiceUnavailableException, IOException;

    /**
     * The server answered, but did not take the events.
     */
    class ServiceUnavailableException extends Exception {
        public ServiceUnavailableException(String message) {
            super(message);
        }
    }
}
