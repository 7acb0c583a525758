/*
 * Groups the certificates returned for one service together with its serviceId and lastLabel.
 */
package com.huawei.fabricinsight.commonsdk.openapi.cert;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class ServiceCerts {
    @JsonProperty("serviceId")
    private String serviceId;

    @JsonProperty("lastLabel")
    private String lastLabel;

    /**
     * Starts empty, so a reply without a certs key yields an empty list; a JSON null stores null
     * through the setter.
     */
    @JsonProperty("certs")
    private List<CertBean> certs = new ArrayList<>();

    public String getServiceId() {
        return serviceId;
    }

    public String getLastLabel() {
        return lastLabel;
    }

    /**
     * Returns the stored list itself, so changes to it change this object.
     */
    public List<CertBean> getCerts() {
        return certs;
    }

    @JsonProperty("serviceId")
    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    @JsonProperty("lastLabel")
    public void setLastLabel(String lastLabel) {
        this.lastLabel = lastLabel;
    }

    @JsonProperty("certs")
    public void setCerts(List<CertBean> certs) {
        this.certs = certs;
    }
}
