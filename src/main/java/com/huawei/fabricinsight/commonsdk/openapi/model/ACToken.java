/*
 * Holds a token id and its expiry date as read from JSON. Jackson maps the key token_id to tokenId
 * and keeps expiredDate as is, and the expiry stays a raw string with no parsing.
 */
package com.huawei.fabricinsight.commonsdk.openapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.Valid;

public class ACToken {
    @JsonProperty("token_id")
    @Valid
    private String tokenId;

    @JsonProperty("expiredDate")
    @Valid
    private String expiredDate;

    public String getTokenId() {
        return this.tokenId;
    }

    public String getExpiredDate() {
        return this.expiredDate;
    }

    @JsonProperty("token_id")
    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    @JsonProperty("expiredDate")
    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }
}
