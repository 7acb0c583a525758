/*
 * Response body for the client query, with status fields preset to 200 and "Successful." and a map
 * from a string key to a PositionModel. It has the same layout as the last-location response but
 * without total, and Jackson reads and writes it through its fields and annotated getters.
 */
package com.huawei.fabricinsight.campusrtlsproservice.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

import javax.validation.Valid;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class ClientLocationResp extends RestResponse {
    /**
     * Callers reporting an error must set this along with the message fields, since none of them
     * change on their own.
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
     * Initialized empty, so no results give {} in the JSON, and a repeated key replaces the
     * earlier PositionModel.
     */
    @JsonProperty("data")
    @Valid
    private Map<String, PositionModel> data = new HashMap<>();
    /**
     * The JSON key comes from the annotation, so renaming the field leaves the wire name
     * unchanged.
     */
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
    public Map<String, PositionModel> getData() {
        return this.data;
    }

    public void setData(Map<String, PositionModel> data) {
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
