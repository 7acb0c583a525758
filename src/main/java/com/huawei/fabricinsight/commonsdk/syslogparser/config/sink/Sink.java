package com.huawei.fabricinsight.commonsdk.syslogparser.config.sink;

/**
 * One sink entry of a syslog_ext.json filter: where the parsed syslog goes.
 */
public class Sink {
    private String name;

    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
