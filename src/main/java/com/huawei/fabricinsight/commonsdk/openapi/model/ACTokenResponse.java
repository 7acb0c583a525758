/*
 * Holds an error code, an error message and an ACToken under the JSON keys errcode, errmsg and
 * data. errcode is kept as a string, and data stays null when the key is absent.
 */
package com.huawei.fabricinsight.commonsdk.openapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.Valid;

public class ACTokenResponse {
    @JsonProperty("errmsg")
    @Valid
    private String errmsg;

    @JsonProperty("errcode")
    @Valid
    private String errcode;

    /**
     * The nested object is bound through ACToken's own property annotations.
     */
    @JsonProperty("data")
    @Valid
    private ACToken data;

    public String getErrmsg() {
        return this.errmsg;
    }

    public String getErrcode() {
        return this.errcode;
    }

    public ACToken getData() {
        return this.data;
    }

    @JsonProperty("errmsg")
    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    @JsonProperty("errcode")
    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    @JsonProperty("data")
    public void setData(ACToken data) {
        this.data = data;
    }
}
