package com.huawei.cloudsop.odaehelper.plugin.exception;

/**
 * structured records can not be encoded to the output.
 */
public class DataEncoderException extends Exception {
    private static final long serialVersionUID = -7153609829307410622L;

    public DataEncoderException(String message) {
        super(message);
    }

    public DataEncoderException(String message, Throwable cause) {
        super(message, cause);
    }
}
