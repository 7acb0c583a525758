/*
 * Maps each HTTP verb to a recipe that turns a URL, query parameters and a body string into a
 * Request, using the builder supplied by the given client. All five constants build the same way
 * and differ only in the RestMethod they set.
 */
package com.huawei.fabricinsight.commonsdk.openapi.impl;

import com.huawei.fabricinsight.commonsdk.openapi.Request;
import com.huawei.fabricinsight.commonsdk.openapi.RestMethod;
import com.huawei.fabricinsight.commonsdk.openapi.constant.RequestConstant;
import com.huawei.fabricinsight.commonsdk.util.UrlUtils;

import java.util.Map;

public enum HttpOperator {
    GET {
        @Override
        public Request concatRequest(BaseRestClient restClient, String url, Map<String, Object> params, String content) {
            // UrlUtils merges the params into the URL before resource is called. The body is
            // attached even for GET, and the retry count and timeout come from RequestConstant.
            return restClient.requestBuilder()
                    .resource(UrlUtils.buildByUrlParameters(url, params)).method(RestMethod.GET)
                    .retry(RequestConstant.RETRY_TIMES_THREE).timeout(RequestConstant.TIMEOUT_1MIN)
                    .entity(content).build();
        }
    },

    PUT {
        @Override
        public Request concatRequest(BaseRestClient restClient, String url, Map<String, Object> params, String content) {
            return restClient.requestBuilder()
                    .resource(UrlUtils.buildByUrlParameters(url, params)).method(RestMethod.PUT)
                    .retry(RequestConstant.RETRY_TIMES_THREE).timeout(RequestConstant.TIMEOUT_1MIN)
                    .entity(content).build();
        }
    },

    POST {
        @Override
        public Request concatRequest(BaseRestClient restClient, String url, Map<String, Object> params, String content) {
            return restClient.requestBuilder()
                    .resource(UrlUtils.buildByUrlParameters(url, params)).method(RestMethod.POST)
                    .retry(RequestConstant.RETRY_TIMES_THREE).timeout(RequestConstant.TIMEOUT_1MIN)
                    .entity(content).build();
        }
    },

    DELETE {
        @Override
        public Request concatRequest(BaseRestClient restClient, String url, Map<String, Object> params, String content) {
            return restClient.requestBuilder()
                    .resource(UrlUtils.buildByUrlParameters(url, params)).method(RestMethod.DELETE)
                    .retry(RequestConstant.RETRY_TIMES_THREE).timeout(RequestConstant.TIMEOUT_1MIN)
                    .entity(content).build();
        }
    },

    HEAD {
        @Override
        public Request concatRequest(BaseRestClient restClient, String url, Map<String, Object> params, String content) {
            // HEAD gets the same retry, timeout and entity settings as the other verbs, with the
            // content string passed to entity unchanged.
            return restClient.requestBuilder()
                    .resource(UrlUtils.buildByUrlParameters(url, params)).method(RestMethod.HEAD)
                    .retry(RequestConstant.RETRY_TIMES_THREE).timeout(RequestConstant.TIMEOUT_1MIN)
                    .entity(content).build();
        }
    };

    /**
     * A constant can be picked from a verb name with the enum's valueOf. For example,
     * valueOf("PUT") gives PUT, whose concatRequest yields a Request with RestMethod.PUT, and an
     * unknown name throws IllegalArgumentException.
     */
    public abstract Request concatRequest(BaseRestClient restClient, String url, Map<String, Object> params, String content);

}
