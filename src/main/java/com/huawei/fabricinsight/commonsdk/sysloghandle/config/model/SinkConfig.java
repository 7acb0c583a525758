/*
 * Parsed sink settings with Lombok accessors. service and topic default to "", which callers treat
 * as not configured.
 */
package com.huawei.fabricinsight.commonsdk.sysloghandle.config.model;

import java.util.List;

import lombok.Data;

@Data
public class SinkConfig {
    private String service = "";
    private String topic = "";
    private List<String> sinkKeywords;
    private String dbName;
    private List<Strategy> filterStrategy;
}
