/*
 * Holds retry counts and timeout values for network requests as static constants, in a class that
 * cannot be instantiated.
 */
package com.huawei.fabricinsight.commonsdk.openapi.constant;

/**
 * 请求常量类
 * 提供网络请求常量
 */
public final class RequestConstant {
    private RequestConstant() {
    }

    public static final int RETRY_TIMES_ONE = 1;
    public static final int RETRY_TIMES_THREE = 3;
    public static final int RESPONSE_TIMEOUT = 4000;
    public static final int CONNECT_TIMEOUT = 5000;
    public static final int CONNECTION_REQUEST_TIMEOUT = 20000;
    public static final int TIMEOUT_1MIN = 60000;
}
