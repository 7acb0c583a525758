/*
 * Builds one Request through chained calls: each setter writes straight into a single Request
 * created in the constructor and returns the builder, so calls can run in any order and build
 * hands back that same object. The resource path is the base prefix given at construction joined
 * to each relative path.
 */
package com.huawei.fabricinsight.commonsdk.openapi.impl;

import com.huawei.fabricinsight.commonsdk.openapi.Request;
import com.huawei.fabricinsight.commonsdk.openapi.RequestBuilder;
import com.huawei.fabricinsight.commonsdk.openapi.RestMethod;

public class DefaultRequestBuilder implements RequestBuilder {

    /**
     * Created once per builder, and build returns this same instance, so calling setters after
     * build still changes a Request already handed out.
     */
    private final Request request;

    private final String preUrl;

    public DefaultRequestBuilder(String preUrl) {
        this.preUrl = preUrl;
        this.request = new Request();
    }

    @Override
    public Request build() {
        return this.request;
    }

    @Override
    public RequestBuilder entity(String entity) {
        this.request.setEntity(entity);
        return this;
    }

    @Override
    public RequestBuilder cookie(String cookie, String value) {
        // not used
        return this;
    }

    @Override
    public RequestBuilder formField(String formField, String content) {
        // not used
        return this;
    }

    @Override
    public RequestBuilder headItem(String headItem, String content) {
        this.request.getHeadMap().put(headItem, content);
        return this;
    }

    @Override
    public RequestBuilder method(RestMethod method) {
        this.request.setMethod(method);
        return this;
    }

    @Override
    public RequestBuilder paramItem(String paramItem, String content) {
        // not used
        return this;
    }

    @Override
    public RequestBuilder resource(String resource) {
        // Plain concatenation with no separator added: prefix "/api" with "/v1/items" gives
        // "/api/v1/items", but with "v1/items" gives "/apiv1/items". A later call replaces the
        // earlier resource.
        this.request.setResource(this.preUrl + resource);
        return this;
    }

    @Override
    public RequestBuilder retry(int times) {
        this.request.setRetryTimes(times);
        return this;
    }

    @Override
    public RequestBuilder ssl(boolean isSSL) {
        // not used
        return this;
    }

    @Override
    public RequestBuilder timeout(int timeout) {
        this.request.setTimeLimit(timeout);
        return this;
    }

}
