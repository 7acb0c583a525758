/*
 * Wraps an Apache HttpClient response. setHttpResponse stores it and at once reads the status code
 * and the whole body as a string, which getStatus and getStringContent then return. A missing body
 * or a failed read raises OMSException instead.
 */
package com.huawei.fabricinsight.commonsdk.openapi.impl;

import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.openapi.Response;

import java.io.IOException;

import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.entity.EntityUtils;

public class DefaultResponse implements Response {

    private static final ICLog LOGGER = ICLogFactory.getLog(DefaultResponse.class);

    private CloseableHttpResponse httpResponse;

    /**
     * Holds 1 until setHttpResponse runs, and the HTTP status code after that.
     */
    private int status = 1;

    private String jsonResponse;

    @Override
    public void setHttpResponse(CloseableHttpResponse httpResponse) throws OMSException {
        this.httpResponse = httpResponse;

        consumeHttpEntity();
    }

    @Override
    public int getStatus() {
        return this.status;
    }

    @Override
    public String getStringContent() {
        return this.jsonResponse;
    }

    private void consumeHttpEntity() throws OMSException {
        // Status Code
        this.status = this.httpResponse.getCode();

        // Stays true unless the body is read in full, so both a null entity and a caught read
        // exception lead to the throw below. By then the status is already set, while jsonResponse
        // keeps its earlier value.
        boolean isError = true;

        if (this.httpResponse.getEntity() != null) {
            try {
                this.jsonResponse = EntityUtils.toString(this.httpResponse.getEntity());
                isError = false;
            } catch (IOException e) {
                LOGGER.error("an IO error IOException occurred");
            } catch (ParseException e) {
                LOGGER.error("an Parse error ParseException occurred");
            }
        }

        if (isError) {
            throw new OMSException("-3", "rest.init.error");
        }
    }

}
