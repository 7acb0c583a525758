package com.huawei.cloudsop.odaehelper.plugin.exception;

/**
 * data can not be decoded to structured records.
 */
public class DataDecoderException extends Exception {
    private static final long serialVersionUID = 3318552461915838027L;

    public DataDecoderException(String message) {
        super(message);
    }

    public DataDecoderException(String message, Throwable cause) {
        super(message, cause);
    }
}
