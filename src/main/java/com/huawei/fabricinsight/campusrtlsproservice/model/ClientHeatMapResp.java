/*
 * Heat-map response body with result and error fields preset to a success state, plus a list of
 * ClientHeatMapModel entries, read and written by Jackson. Callers build one, override the status
 * fields on failure and fill data; nothing here checks that the fields agree with each other.
 */
package com.huawei.fabricinsight.campusrtlsproservice.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;

/**
 * Unknown JSON keys are ignored on reading; with getter and setter detection off, fields are the
 * source of properties, and the annotated getters map to the same keys.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class ClientHeatMapResp extends RestResponse {
    /**
     * Defaults to 200, so an untouched instance reports success.
     */
    @JsonProperty("resultCode")
    @Valid
    private Integer resultCode = 200;
    @JsonProperty("errorDetail")
    @Valid
    private String errorDetail = "Successful.";
    @JsonProperty("errorDes")
    @Valid
    private String errorDes = "Successful.";
    @JsonProperty("errorAdvice")
    @Valid
    private String errorAdvice = "Successful.";
    /**
     * Starts as an empty list, so an instance with no results serializes data as [] rather than
     * null, unless setData is given null.
     */
    @JsonProperty("data")
    @Valid
    private List<ClientHeatMapModel> data = new ArrayList<>();
    @JsonProperty("errorReson")
    @Valid
    private String errorReson = "Successful.";

    @JsonProperty("resultCode")
    public Integer getResultCode() {
        return this.resultCode;
    }

    public void setResultCode(Integer resultCode) {
        this.resultCode = resultCode;
    }

    @JsonProperty("errorDetail")
    public String getErrorDetail() {
        return this.errorDetail;
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    @JsonProperty("errorDes")
    public String getErrorDes() {
        return this.errorDes;
    }

    public void setErrorDes(String errorDes) {
        this.errorDes = errorDes;
    }

    @JsonProperty("errorAdvice")
    public String getErrorAdvice() {
        return this.errorAdvice;
    }

    public void setErrorAdvice(String errorAdvice) {
        this.errorAdvice = errorAdvice;
    }

    @JsonProperty("data")
    public List<ClientHeatMapModel> getData() {
        return this.data;
    }

    public void setData(List<ClientHeatMapModel> data) {
        this.data = data;
    }

    @JsonProperty("errorReson")
    public String getErrorReson() {
        return this.errorReson;
    }

    public void setErrorReson(String errorReson) {
        this.errorReson = errorReson;
    }
}
