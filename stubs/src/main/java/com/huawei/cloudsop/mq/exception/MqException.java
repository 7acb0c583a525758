// Stand-in for the platform MQ's MqException: a refused MQ call.
package com.huawei.cloudsop.mq.exception;

public class MqException extends Exception {
    private static final long serialVersionUID = 1L;

    public MqException(String message) {
        super(message);
    }
}
