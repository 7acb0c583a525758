/*
 * Holds the fields of a token reply: a session string, a random value and an expires number.
 * DefaultRestClient.refreshToken parses a 200 response body into this class and keeps only
 * accessSession, encrypted, after ValidUtil.isToken accepts it.
 */
package com.huawei.fabricinsight.commonsdk.openapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TokenInfo {
    @JsonProperty("accessSession")
    private String accessSession = null;

    @JsonProperty("roaRand")
    private String roaRand = null;

    /**
     * Integer rather than int, so an absent expires key stays null instead of becoming zero.
     */
    @JsonProperty("expires")
    private Integer expires = null;

    public String getAccessSession() {
        return accessSession;
    }

    public String getRoaRand() {
        return roaRand;
    }

    public Integer getExpires() {
        return expires;
    }

    @JsonProperty("accessSession")
    public void setAccessSession(String accessSession) {
        this.accessSession = accessSession;
    }

    @JsonProperty("roaRand")
    public void setRoaRand(String roaRand) {
        this.roaRand = roaRand;
    }

    @JsonProperty("expires")
    public void setExpires(Integer expires) {
        this.expires = expires;
    }
}
