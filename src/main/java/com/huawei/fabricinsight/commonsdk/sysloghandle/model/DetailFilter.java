/*
 * Holds a list of match strings and a match type, which Jackson binds from the match_strs and
 * match_type keys while ignoring unknown keys. FilterCondition carries it as its detail member.
 */
package com.huawei.fabricinsight.commonsdk.sysloghandle.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;

/**
 * filter model for get request
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DetailFilter {
    @Valid
    @JsonProperty("match_strs")
    private List<String> matchStrs = new ArrayList<>();
    /**
     * Defaults to "or" when the key is absent; an explicit JSON null replaces it with null.
     */
    @Valid
    @JsonProperty("match_type")
    private String matchType = "or";

    public List<String> getMatchStrs() {
        return matchStrs;
    }

    public String getMatchType() {
        return matchType;
    }

    @JsonProperty("match_strs")
    public void setMatchStrs(List<String> matchStrs) {
        this.matchStrs = matchStrs;
    }

    @JsonProperty("match_type")
    public void setMatchType(String matchType) {
        this.matchType = matchType;
    }
}
