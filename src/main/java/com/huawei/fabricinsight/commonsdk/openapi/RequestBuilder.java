/*
 * Declares a chainable builder: each setter returns the builder so calls can be chained, and build
 * produces the finished Request.
 */
package com.huawei.fabricinsight.commonsdk.openapi;

public interface RequestBuilder {
    RequestBuilder method(RestMethod method);

    RequestBuilder headItem(String key, String value);

    RequestBuilder paramItem(String key, String value);

    RequestBuilder cookie(String key, String value);

    RequestBuilder formField(String key, String value);

    RequestBuilder timeout(int timeout);

    RequestBuilder ssl(boolean hasSSL);

    RequestBuilder retry(int retry);

    RequestBuilder resource(String resource);

    Request build();

    RequestBuilder entity(String entity);
}
