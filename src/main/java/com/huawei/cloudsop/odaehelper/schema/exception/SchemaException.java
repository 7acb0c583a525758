package com.huawei.cloudsop.odaehelper.schema.exception;

/**
 * exception when a schema is illegal or can not be handled.
 *
 */
public class SchemaException extends RuntimeException {
    /**
     * serial version UID.
     */
    private static final long serialVersionUID = -5518040815426322960L;

    public SchemaException(String message) {
        super(message);
    }

    public SchemaException(String message, Throwable e) {
        super(message, e);
    }
}
