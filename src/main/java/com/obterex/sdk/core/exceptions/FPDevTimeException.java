/*
 * Unchecked exception carrying a message, a cause or both; FPResponse.bodyStream throws it when
 * called on the UI thread.
 */
package com.obterex.sdk.core.exceptions;

public class FPDevTimeException extends RuntimeException {
    public FPDevTimeException(String message) {
        super(message);
    }

    public FPDevTimeException(Throwable cause) {
        super(cause);
    }

    public FPDevTimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
