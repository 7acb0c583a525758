package com.huawei.baize.resource.exception;

import com.huawei.baize.base.exception.BaizeException;

/**
 * A resource (file, JSON, properties) could not be read or parsed.
 */
public class BaizeResourceException extends BaizeException {
    private static final long serialVersionUID = 1L;

    public BaizeResourceException(String message) {
        super(message);
    }

    public BaizeResourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
