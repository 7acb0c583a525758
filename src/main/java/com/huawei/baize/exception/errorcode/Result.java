package com.huawei.baize.exception.errorcode;

/**
 * The result of a call: a code, a message and the data.
 *
 * @param <T> the data type
 */
public class Result<T> {
    private final int code;

    private final String msg;

    private final T data;

    public Result(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
