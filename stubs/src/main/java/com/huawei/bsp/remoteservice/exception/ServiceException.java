// Stand-in for the platform's ServiceException: a checked exception with an error id, an HTTP code and ExceptionArgs.
package com.huawei.bsp.remoteservice.exception;

import java.text.MessageFormat;

public class ServiceException extends Exception {
    private static final long serialVersionUID = 1L;

    private static final int DEFAULT_HTTP_CODE = 500;

    private String id;

    private int httpCode = DEFAULT_HTTP_CODE;

    private ExceptionArgs exceptionArgs;

    public ServiceException(String id) {
        super(id);
        this.id = id;
    }

    public ServiceException(String id, int httpCode) {
        super(id);
        this.id = id;
        this.httpCode = httpCode;
    }

    public ServiceException(String id, String message) {
        super(message);
        this.id = id;
    }

    public ServiceException(String id, Throwable cause) {
        super(id, cause);
        this.id = id;
    }

    public ServiceException(String id, String message, Throwable cause) {
        super(message, cause);
        this.id = id;
    }

    public ServiceException(String id, String message, Object... args) {
        super(format(message, args));
        this.id = id;
    }

    public ServiceException(String id, String message, Throwable cause, Object... args) {
        super(format(message, args), cause);
        this.id = id;
    }

    private static String format(String message, Object[] args) {
        return (message == null || args == null || args.length == 0) ? message : MessageFormat.format(message, args);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public ExceptionArgs getExceptionArgs() {
        return exceptionArgs;
    }

    public void setExceptionArgs(ExceptionArgs exceptionArgs) {
        this.exceptionArgs = exceptionArgs;
    }
}
