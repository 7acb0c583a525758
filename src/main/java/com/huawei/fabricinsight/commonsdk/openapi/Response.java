/*
 * Exposes an HTTP reply's status and body text, filled from an Apache client response that may
 * raise OMSException.
 */
package com.huawei.fabricinsight.commonsdk.openapi;

import com.huawei.fabricinsight.commonsdk.openapi.impl.OMSException;

import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;

public interface Response {
    int getStatus();

    String getStringContent();

    void setHttpResponse(CloseableHttpResponse closeableHttpResponse) throws OMSException;
}
