/*
 * Checked exception carrying only a message, so throwing methods must declare or catch it.
 */
package com.huawei.cloudsop.odaehelper.api.exception;

/**
 * 数据集不存在
 */
public class DatasetNotFoundException extends Exception {
    private static final long serialVersionUID = -2380947712962427734L;

    public DatasetNotFoundException(String message) {
        super(message);
    }
}
