/*
 * Names the project that the token is scoped to, with its domain entries, under the JSON keys
 * "name" and "domain".
 */
package com.huawei.fabricinsight.commonsdk.openapi.model.fsreq;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

public class FSTokenScopeProjectReq {
    @JsonProperty("name")
    private String name;
    @JsonProperty("domain")
    private Map<String, String> domain = new HashMap<>();

    public String getName() {
        return name;
    }

    public Map<String, String> getDomain() {
        return domain;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("domain")
    public void setDomain(Map<String, String> domain) {
        this.domain = domain;
    }
}
