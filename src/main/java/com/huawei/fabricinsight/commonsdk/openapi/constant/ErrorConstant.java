/*
 * Pairs error codes with messages for the REST clients: each code string has a matching message
 * text. The clients pass both to OMSException when client setup, HTTP communication or certificate
 * loading fails.
 */
package com.huawei.fabricinsight.commonsdk.openapi.constant;

/**
 * 异常常量类
 * 提供网络连接客户端的REST API异常常量
 */
public final class ErrorConstant {
    /**
     * The private constructor leaves only the static constants, with no instances.
     */
    private ErrorConstant() {
    }

    /**
     * rest客户端初始化异常错误码
     */
    public static final String REST_INIT_ERROR = "-1";
    /**
     * rest客户端初始化异常错误信息
     */
    public static final String REST_INIT_ERROR_MSG = "rest client init error";
    /**
     * http请求异常错误码
     */
    public static final String HTTP_ERROR = "-2";
    /**
     * http请求异常错误信息
     */
    public static final String HTTP_ERROR_MSG = "http communicate error";
    /**
     * 证书异常错误码
     */
    public static final String CERT_ERROR = "-3";
    /**
     * 证书异常错误信息
     */
    public static final String CERT_ERROR_MSG = "cert error";
    /**
     * 未知错误原因错误码
     */
    public static final String UNKNOWN_ERROR = "-9";
    /**
     * 未知错误原因错误信息
     */
    public static final String UNKNOWN_ERROR_MSG = "unknown error";


}
