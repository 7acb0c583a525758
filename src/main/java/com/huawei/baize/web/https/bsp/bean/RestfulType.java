package com.huawei.baize.web.https.bsp.bean;

/**
 * The HTTP method of a REST request.
 */
public enum RestfulType {
    GET,
    PUT,
    POST,
    PATCH,
    DELETE
}
