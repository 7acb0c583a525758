/*
 * Carries the settings of one REST call and turns them into an Apache HttpClient 5 request.
 * Callers fill the fields through the setters and the live header map. getHttpRequest then checks
 * the resource, picks the request class for the method, attaches the JSON body and headers, and
 * sets the timeouts. The retry count is only stored here and read back through getRetryTimes.
 */
package com.huawei.fabricinsight.commonsdk.openapi;

import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.openapi.constant.RequestConstant;

import java.util.HashMap;
import java.util.Map;

import org.apache.hc.client5.http.classic.methods.HttpDelete;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpHead;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpPut;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.util.Timeout;

public class Request {
    private static final ICLog LOGGER = ICLogFactory.getLog(Request.class);

    /**
     * Held by reference and handed out by getHeadMap, so callers add headers by changing this map;
     * each name holds one value because map keys are unique.
     */
    private final Map<String, String> headMap = new HashMap<>();

    /**
     * Only stored and returned by getRetryTimes; getHttpRequest never reads it.
     */
    private int retryTimes = RequestConstant.RETRY_TIMES_THREE;

    /**
     * Response timeout in milliseconds, applied in getHttpRequest.
     */
    private int timeLimit = RequestConstant.RESPONSE_TIMEOUT;

    private String entity;

    private String resource;

    private RestMethod method;


    /**
     * Builds a new request object on every call. A null resource throws IllegalArgumentException
     * before the switch, and a null method makes the switch itself throw NullPointerException.
     */
    public HttpUriRequestBase getHttpRequest() {
        if (resource == null) {
            LOGGER.error("resource is null");
            throw new IllegalArgumentException("resource is null");
        }
        HttpUriRequestBase httpRequest = null;
        switch (method) {
            case DELETE:
                httpRequest = new HttpDelete(resource);
                break;
            case GET:
                httpRequest = new HttpGet(resource);
                break;
            case HEAD:
                httpRequest = new HttpHead(resource);
                break;
            case POST:
                httpRequest = new HttpPost(resource);
                break;
            case PUT:
                httpRequest = new HttpPut(resource);
                break;
            // Reached only by an enum constant with no case above; each of the five current
            // RestMethod values has its own case.
            default:
                LOGGER.error("not support method");
                throw new IllegalArgumentException("not support method " + method);
        }

        // Every method, GET, HEAD and DELETE included, gets the JSON body when one is set; without
        // one the request has no body. The final true makes the entity chunked.
        if (entity != null) {
            StringEntity stringEntity = new StringEntity(entity, ContentType.APPLICATION_JSON, true);
            httpRequest.setEntity(stringEntity);
        }

        // Headers are added in the HashMap's iteration order, which is unspecified.
        for (Map.Entry<String, String> itr : headMap.entrySet()) {
            httpRequest.addHeader(itr.getKey(), itr.getValue());
        }
        // Connect and connection-request timeouts come from fixed constants; only the response
        // timeout follows timeLimit, so setTimeLimit(5000) gives a five-second response timeout.
        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectTimeout(Timeout.ofMilliseconds(RequestConstant.CONNECT_TIMEOUT))
                .setConnectionRequestTimeout(Timeout.ofMilliseconds(RequestConstant.CONNECTION_REQUEST_TIMEOUT))
                .setResponseTimeout(Timeout.ofMilliseconds(timeLimit)).build();
        httpRequest.setConfig(requestConfig);
        return httpRequest;
    }

    public Map<String, String> getHeadMap() {
        return headMap;
    }


    public int getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public void setMethod(RestMethod method) {
        this.method = method;
    }
}
