/*
 * Builds the b2b layer's Error either from a bare code with a generic message, or from an SDK
 * error message by copying its code, sub-code and text.
 */
package com.branoro.msmartsdk.b2blibs.common;

import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * Turns SDK and server error codes into the b2b layer's Error.
 */
public final class ErrorCode {
    private ErrorCode() {
    }

    public static Error createError(int code) {
        return new Error(code, "error code " + code);
    }

    public static Error createError(MSmartErrorMessage message) {
        // A null message becomes code -1.
        if (message == null) {
            return createError(-1);
        }
        return new Error(message.getErrorCode(), message.getSubErrorCode(), message.getErrorMessage());
    }
}
