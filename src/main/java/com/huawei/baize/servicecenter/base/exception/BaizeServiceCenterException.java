/*
 * Signals failures in the configuration-center SDK. Each constructor passes its message and/or
 * cause unchanged to BaizeException.
 */
package com.huawei.baize.servicecenter.base.exception;

import com.huawei.baize.base.exception.BaizeException;

/**
 * 配置中心sdk的错误类型
 */
public class BaizeServiceCenterException extends BaizeException {
    private static final long serialVersionUID = -683196953567058858L;

    public BaizeServiceCenterException(String msg) {
        super(msg);
    }

    public BaizeServiceCenterException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public BaizeServiceCenterException(Throwable cause) {
        super(cause);
    }
}
