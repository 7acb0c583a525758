/*
 * Carries the user name, domain entries and password that a password login sends under "name",
 * "domain" and "password".
 */
package com.huawei.fabricinsight.commonsdk.openapi.model.fsreq;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

public class FSTokenIdentityPwdUserReq {
    @JsonProperty("name")
    private String name;
    @JsonProperty("domain")
    private Map<String, String> domain = new HashMap<>();
    @JsonProperty("password")
    private String password;

    public String getName() {
        return name;
    }

    public Map<String, String> getDomain() {
        return domain;
    }

    public String getPassword() {
        return password;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("domain")
    public void setDomain(Map<String, String> domain) {
        this.domain = domain;
    }

    @JsonProperty("password")
    public void setPassword(String password) {
        this.password = password;
    }
}
