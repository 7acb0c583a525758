/*
 * Top-level reply of a certificate query, giving a return code, error list and data list.
 */
package com.huawei.fabricinsight.commonsdk.openapi.cert;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class CertQueryResult {
    @JsonProperty("returnCode")
    private Long returnCode;

    /**
     * Starts empty, so a reply without an error key still yields a list; an explicit JSON null
     * goes through the setter and stores null.
     */
    @JsonProperty("error")
    private List<CertQueryError> error = new ArrayList<>();

    @JsonProperty("data")
    private List<ServiceCerts> data = new ArrayList<>();

    /**
     * Boxed Long, so it is null when returnCode is absent.
     */
    public Long getReturnCode() {
        return returnCode;
    }

    public List<CertQueryError> getError() {
        return error;
    }

    public List<ServiceCerts> getData() {
        return data;
    }

    @JsonProperty("returnCode")
    public void setReturnCode(Long returnCode) {
        this.returnCode = returnCode;
    }

    @JsonProperty("error")
    public void setError(List<CertQueryError> error) {
        this.error = error;
    }

    @JsonProperty("data")
    public void setData(List<ServiceCerts> data) {
        this.data = data;
    }

}
