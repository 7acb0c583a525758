/*
 * Pairs a time value with a count, which Jackson binds from the time and count keys while ignoring
 * unknown keys.
 */
package com.huawei.fabricinsight.commonsdk.sysloghandle.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.Valid;

@JsonIgnoreProperties(ignoreUnknown = true)

/**
 * Syslog statistics model
 */
public class SyslogStatsModel {
    @Valid
    @JsonProperty("time")
    private Long time = null;

    /**
     * Starts at 0 while time starts null, so an unset count reads as 0 rather than null.
     */
    @Valid
    @JsonProperty("count")
    private Integer count = 0;
    public Long getTime() {
        return time;
    }

    public Integer getCount() {
        return count;
    }

    @JsonProperty("time")
    public void setTime(Long time) {
        this.time = time;
    }

    @JsonProperty("count")
    public void setCount(Integer count) {
        this.count = count;
    }
}
