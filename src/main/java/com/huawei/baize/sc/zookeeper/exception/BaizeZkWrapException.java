/*
 * Exception raised by the ZooKeeper client layer; the registry and election services catch it and
 * rethrow it as BaizeServiceCenterException.
 */
package com.huawei.baize.sc.zookeeper.exception;

import com.huawei.baize.base.exception.BaizeException;

public class BaizeZkWrapException extends BaizeException {
    private static final long serialVersionUID = 25806875579510940L;

    public BaizeZkWrapException(String msg) {
        super(msg);
    }

    public BaizeZkWrapException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
