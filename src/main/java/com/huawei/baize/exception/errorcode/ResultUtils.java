/*
 * Builds failed Results: both overloads give null data, and the enum overload copies the
 * constant's code and message.
 */
package com.huawei.baize.exception.errorcode;

/**
 * Builds error results.
 */
public final class ResultUtils {
    private ResultUtils() {
    }

    public static <T> Result<T> error(int code, String msg) {
        return new Result<>(code, msg, null);
    }

    public static <T> Result<T> error(ErrorCodeEnum errorCode) {
        return error(errorCode.getCode(), errorCode.getMsg());
    }
}
