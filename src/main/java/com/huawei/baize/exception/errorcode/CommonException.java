package com.huawei.baize.exception.errorcode;

/**
 * An exception that carries its own error code and message into the Result.
 */
public class CommonException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final int code;

    private final String msg;

    public CommonException(int code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
