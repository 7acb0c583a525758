/*
 * Extends SystemInfo with two optional string settings, authExtension and serviceDomainUrl, bound
 * to JSON keys of the same names. Both start as null, so a missing key leaves them null.
 */
package com.huawei.fabricinsight.commonsdk.openapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FSSystemInfo extends SystemInfo {

    @JsonProperty("authExtension")
    private String authExtension = null;

    @JsonProperty("serviceDomainUrl")
    private String serviceDomainUrl = null;

    /**
     * authExtension
     */
    public String getAuthExtension() {
        return this.authExtension;
    }

    /**
     * serviceDomainUrl
     */
    public String getServiceDomainUrl() {
        return this.serviceDomainUrl;
    }

    /**
     * authExtension
     */
    @JsonProperty("authExtension")
    public void setAuthExtension(String authExtension) {
        this.authExtension = authExtension;
    }

    /**
     * serviceDomainUrl
     */
    @JsonProperty("serviceDomainUrl")
    public void setServiceDomainUrl(String serviceDomainUrl) {
        this.serviceDomainUrl = serviceDomainUrl;
    }
}
