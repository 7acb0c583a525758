/*
 * Checked exception with the four usual constructors, so callers must catch or declare it.
 */
package com.huawei.baize.base.exception;

/**
 * The checked base exception of the baize framework.
 */
public class BaizeException extends Exception {
    private static final long serialVersionUID = 1L;

    public BaizeException() {
    }

    public BaizeException(String message) {
        super(message);
    }

    public BaizeException(Throwable cause) {
        super(cause);
    }

    public BaizeException(String message, Throwable cause) {
        super(message, cause);
    }
}
