/*
 * Describes one entry of a certificate query as a JSON object of four string fields. CertUtil sets
 * only serviceId and leaves the rest null.
 */
package com.huawei.fabricinsight.commonsdk.openapi.cert;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CertQueryParam {
    /**
     * service id
     */
    @JsonProperty("serviceId")
    private String serviceId;

    /**
     * last label
     */
    @JsonProperty("lastLabel")
    private String lastLabel;

    /**
     * cert type
     */
    @JsonProperty("certType")
    private String certType;

    /**
     * tenant id
     */
    @JsonProperty("tenantId")
    private String tenantId;

    public String getServiceId() {
        return serviceId;
    }

    public String getLastLabel() {
        return lastLabel;
    }

    public String getCertType() {
        return certType;
    }

    /**
     * Null unless a caller sets it, because CertUtil never fills it.
     */
    public String getTenantId() {
        return tenantId;
    }

    /**
     * Each setter repeats the field's JSON key, so the key stays the same even if the Java name
     * changes.
     */
    @JsonProperty("serviceId")
    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    @JsonProperty("lastLabel")
    public void setLastLabel(String lastLabel) {
        this.lastLabel = lastLabel;
    }

    @JsonProperty("certType")
    public void setCertType(String certType) {
        this.certType = certType;
    }

    @JsonProperty("tenantId")
    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
}
