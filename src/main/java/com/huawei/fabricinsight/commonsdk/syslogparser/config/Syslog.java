/*
 * Configuration for one syslog source: its source topic and the filters applied to its messages.
 * SyslogConfigCache copies the topic into every extension built from these filters.
 */
package com.huawei.fabricinsight.commonsdk.syslogparser.config;

import java.util.List;

public class Syslog {

    /**
     * 源的topic
     */
    private String sourceTopic;

    private List<Filter> filter;

    public String getSourceTopic() {
        return sourceTopic;
    }

    public List<Filter> getFilter() {
        return filter;
    }

    public void setSourceTopic(String sourceTopic) {
        this.sourceTopic = sourceTopic;
    }

    public void setFilter(List<Filter> filter) {
        this.filter = filter;
    }
}
