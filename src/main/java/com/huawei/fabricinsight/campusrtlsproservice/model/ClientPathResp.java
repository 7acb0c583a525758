/*
 * Response body for the path query, with success-preset status fields and a map from a string key
 * to a list of PositionModel entries. Jackson handles it like the other client responses, and the
 * class only stores what the caller puts in.
 */
package com.huawei.fabricinsight.campusrtlsproservice.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class ClientPathResp extends RestResponse {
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
     * Only the map is created up front, so each list inside must be made by the caller; each list
     * keeps its entry order in the JSON, while the map's key order is not fixed.
     */
    @JsonProperty("data")
    @Valid
    private Map<String, List<PositionModel>> data = new HashMap<>();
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
    public Map<String, List<PositionModel>> getData() {
        return this.data;
    }

    public void setData(Map<String, List<PositionModel>> data) {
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
