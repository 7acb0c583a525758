/*
 * Holds the paging, ordering, time-range and filter settings of a syslog query, bound by Jackson.
 * Executer.getTpl4Query reads each field to build the SELECT and fill its parameter map.
 */
package com.huawei.fabricinsight.commonsdk.sysloghandle.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.Valid;

/**
 * General request controller, includes start time, end time and query condition
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GeneralRequest {
    /**
     * startTime and endTime are inclusive bounds (>= and <=) on the column named by queryTime;
     * both default to 0.
     */
    @Valid
    @JsonProperty("start_time")
    private Long startTime = 0L;
    @Valid
    @JsonProperty("end_time")
    private Long endTime = 0L;
    /**
     * Page numbers start at 1 because the offset is (pageNum - 1) * pageSize, so page 3 of size 10
     * skips 20 rows and returns up to 10.
     */
    @Valid
    @JsonProperty("page_num")
    private Integer pageNum = 1;
    @Valid
    @JsonProperty("page_size")
    private Integer pageSize = 10;
    /**
     * Only desc, ignoring case, sorts OCCUR_TIME descending and anything else sorts ascending; it
     * must not be null since it is lowercased.
     */
    @Valid
    @JsonProperty("order_rule")
    private String orderRule = "asc";
    /**
     * Only OCCUR_TIME or RECV_TIME, matched case-sensitively, adds a time range; any other value
     * leaves none.
     */
    @Valid
    @JsonProperty("queryTime")
    private String queryTime = "OCCUR_TIME";
    @Valid
    @JsonProperty("filter")
    private FilterCondition filter = null;

    public Long getStartTime() {
        return startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public Integer getPageNum() {
        return pageNum;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public String getOrderRule() {
        return orderRule;
    }

    public String getQueryTime() {
        return queryTime;
    }

    public FilterCondition getFilter() {
        return filter;
    }

    @JsonProperty("start_time")
    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    @JsonProperty("end_time")
    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    @JsonProperty("page_num")
    public void setPageNum(Integer pageNum) {
        this.pageNum = pageNum;
    }

    @JsonProperty("page_size")
    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    @JsonProperty("order_rule")
    public void setOrderRule(String orderRule) {
        this.orderRule = orderRule;
    }

    @JsonProperty("queryTime")
    public void setQueryTime(String queryTime) {
        this.queryTime = queryTime;
    }

    @JsonProperty("filter")
    public void setFilter(FilterCondition filter) {
        this.filter = filter;
    }
}
