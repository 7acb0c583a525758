package com.huawei.fabricinsight.commonsdk.openapi;

/**
 * Each constant maps to one request class in Request.getHttpRequest.
 */
public enum RestMethod {
    /**
     * http method: get
     */
    GET,

    /**
     * http method: post
     */
    POST,

    /**
     * http method: put
     */
    PUT,

    /**
     * http method: delete
     */
    DELETE,

    /**
     * http method: head
     */
    HEAD
}
