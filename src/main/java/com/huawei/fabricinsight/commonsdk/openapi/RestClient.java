/*
 * Sends a Request and returns a Response; also supplies request builders.
 */
package com.huawei.fabricinsight.commonsdk.openapi;

import com.huawei.fabricinsight.commonsdk.openapi.impl.OMSException;

public interface RestClient {
    Response visit(Request request) throws OMSException;

    RequestBuilder requestBuilder();
}
