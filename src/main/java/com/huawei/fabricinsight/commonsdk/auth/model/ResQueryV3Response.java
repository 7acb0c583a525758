/*
 * Generic body of a v3 resource instance query: objList holds the returned objects typed by T,
 * while isTruncated and marker carry paging state. AuthUtilHelper reads it as
 * ResQueryV3Response<Map<String, String>> and uses only the size of objList.
 */
package com.huawei.fabricinsight.commonsdk.auth.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.validation.Valid;

public class ResQueryV3Response<T> {

    @Valid
    @JsonProperty("isTruncated")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private boolean truncated;

    @Valid
    @JsonProperty("marker")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String marker;

    @Valid
    @JsonProperty("objList")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private List<T> objList;

    public boolean isTruncated() {
        return truncated;
    }

    public String getMarker() {
        return marker;
    }

    public List<T> getObjList() {
        return objList;
    }

    @JsonProperty("isTruncated")
    public void setTruncated(boolean truncated) {
        this.truncated = truncated;
    }

    @JsonProperty("marker")
    public void setMarker(String marker) {
        this.marker = marker;
    }

    @JsonProperty("objList")
    public void setObjList(List<T> objList) {
        this.objList = objList;
    }
}
