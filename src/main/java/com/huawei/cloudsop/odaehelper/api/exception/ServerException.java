/*
 * Checked exception with only a message; throwing methods must declare or catch it.
 */
package com.huawei.cloudsop.odaehelper.api.exception;

/**
 * 服务内部异常
 */
public class ServerException extends Exception {
    private static final long serialVersionUID = 6207427281637744573L;

    public ServerException(String message) {
        super(message);
    }
}
