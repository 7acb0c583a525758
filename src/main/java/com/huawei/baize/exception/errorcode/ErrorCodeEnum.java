/*
 * Pairs each error code with a default message; ResultUtils.error(ErrorCodeEnum) turns a constant
 * into an error Result carrying both.
 */
package com.huawei.baize.exception.errorcode;

/**
 * Error codes with their default messages.
 */
public enum ErrorCodeEnum {
    ERROR(500, "Internal error.");

    private final int code;

    private final String msg;

    ErrorCodeEnum(int code, String msg) {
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
