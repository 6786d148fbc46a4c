/*
 * Checked exception that cannot be subclassed and wraps a message, a cause or both, so callers
 * must catch or declare it.
 */
package com.obterex.sdk.core.exceptions;

public final class FPException extends Exception {
    public FPException(String message) {
        super(message);
    }

    public FPException(Throwable cause) {
        super(cause);
    }

    public FPException(String message, Throwable cause) {
        super(message, cause);
    }
}
