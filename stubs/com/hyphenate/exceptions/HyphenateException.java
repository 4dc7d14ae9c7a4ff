/*
 * A small replacement of the Hyphenate IM SDK (com.hyphenate): the error thrown by chat calls
 * (no login, an unknown group, a missing message attribute).
 */
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {

    private final int errorCode;

    public HyphenateException(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
