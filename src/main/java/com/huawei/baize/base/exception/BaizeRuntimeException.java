package com.huawei.baize.base.exception;

/**
 * The unchecked base exception of the baize framework.
 */
public class BaizeRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public BaizeRuntimeException(String message) {
        super(message);
    }

    public BaizeRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
