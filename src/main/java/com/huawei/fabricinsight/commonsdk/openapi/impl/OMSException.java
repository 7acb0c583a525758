/*
 * A checked exception that carries an optional string id alongside the message, with getId
 * supplying a default id when none was set.
 */
package com.huawei.fabricinsight.commonsdk.openapi.impl;

public class OMSException extends Exception {

    private static final long serialVersionUID = 8850829796391987032L;

    private String id;

    public OMSException() {
        super("");
    }

    public OMSException(String id, Throwable cause) {
        super(cause);
        this.id = id;
    }

    public OMSException(String message) {
        super(message);
    }

    public OMSException(String id, String message) {
        super(message);
        this.id = id;
    }

    public OMSException(String id, String message, Throwable cause) {
        super(message, cause);
        this.id = id;
    }

    public OMSException(Throwable cause) {
        super(cause);
    }

    public String getId() {
        // Constructors without an id leave it null, so new OMSException("x").getId() yields
        // "oms.internal.SystemError", and an empty id gives the same.
        return (this.id == null || this.id.isEmpty()) ? "oms.internal.SystemError" : this.id;
    }

    @Override
    public String toString() {
        // For id "-3" and message "rest.init.error", this gives "oms.exception.id: -3; " followed
        // by the class name and message from Throwable.toString.
        return "oms.exception.id: " + getId() + "; " + super.toString();
    }

    public void setId(String id) {
        this.id = id;
    }

}
