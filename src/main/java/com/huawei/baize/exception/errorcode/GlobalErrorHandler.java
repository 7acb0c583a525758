/*
 * Turns an exception into an error Result: a CommonException passes its own code and message, and
 * any other exception maps to ErrorCodeEnum.ERROR.
 */
package com.huawei.baize.exception.errorcode;

public class GlobalErrorHandler<T> {

    public Result<T> handleException(Exception e){
        Result<T> result;

        if (e instanceof CommonException) {
            CommonException commonException = (CommonException) e;
            result= ResultUtils.error(commonException.getCode(), commonException.getMsg());
        } else {
            result=  ResultUtils.error(ErrorCodeEnum.ERROR);
        }

        return result;
    }
}
