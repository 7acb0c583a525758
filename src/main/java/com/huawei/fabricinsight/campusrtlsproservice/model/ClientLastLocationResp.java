/*
 * Response body for the last-location query, with success-preset status fields, an optional total,
 * and a map from a string key to one PositionModel each. Jackson fills or writes it through the
 * fields; the class only stores values, so keeping total and data consistent is up to whoever
 * builds it.
 */
package com.huawei.fabricinsight.campusrtlsproservice.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

import javax.validation.Valid;

/**
 * Extra keys in incoming JSON are skipped rather than failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class ClientLastLocationResp extends RestResponse {
    /**
     * Stays null until set and is not computed from data, so a caller that fills data without
     * setting total leaves it null, which Jackson writes as null unless configured otherwise.
     */
    @JsonProperty("total")
    @Valid
    private Integer total = null;
    @JsonProperty("errorAdvice")
    @Valid
    private String errorAdvice = "Successful.";
    /**
     * A HashMap holds one position per key: putting the same key twice keeps the later value, and
     * the order of keys in the JSON output is not fixed.
     */
    @JsonProperty("data")
    @Valid
    private Map<String, PositionModel> data = new HashMap<>();
    @JsonProperty("resultCode")
    @Valid
    private Integer resultCode = 200;
    @JsonProperty("errorDetail")
    @Valid
    private String errorDetail = "Successful.";
    @JsonProperty("errorDes")
    @Valid
    private String errorDes = "Successful.";
    @JsonProperty("errorReson")
    @Valid
    private String errorReson = "Successful.";

    @JsonProperty("total")
    public Integer getTotal() {
        return this.total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    @JsonProperty("errorAdvice")
    public String getErrorAdvice() {
        return this.errorAdvice;
    }

    public void setErrorAdvice(String errorAdvice) {
        this.errorAdvice = errorAdvice;
    }

    @JsonProperty("data")
    public Map<String, PositionModel> getData() {
        return this.data;
    }

    public void setData(Map<String, PositionModel> data) {
        this.data = data;
    }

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

    @JsonProperty("errorReson")
    public String getErrorReson() {
        return this.errorReson;
    }

    public void setErrorReson(String errorReson) {
        this.errorReson = errorReson;
    }
}
