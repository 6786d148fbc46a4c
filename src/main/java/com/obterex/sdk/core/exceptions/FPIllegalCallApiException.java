/*
 * Unchecked subtype of FPDevTimeException; FPResponseBody throws it when a body is read a second
 * time, so catching FPDevTimeException also catches this.
 */
package com.obterex.sdk.core.exceptions;

public class FPIllegalCallApiException extends FPDevTimeException {
    public FPIllegalCallApiException(String message) {
        super(message);
    }

    public FPIllegalCallApiException(Throwable cause) {
        super(cause);
    }

    public FPIllegalCallApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
