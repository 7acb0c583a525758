/*
 * Jackson-bound configuration for one filter of a syslog source: the keywords it reacts to, a raw
 * parse-strategy tree, its sinks and a default topic.
 */
package com.huawei.fabricinsight.commonsdk.syslogparser.config;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.fabricinsight.commonsdk.syslogparser.config.sink.Sink;

import java.util.List;

public class Filter {

    /**
     * 源的关键词，可以配置多个
     */
    private List<String> keyword;

    /**
     * 解析策略
     */
    private JsonNode parseStrategy;

    /**
     * 指定的输出
     */
    private List<Sink> sink;

    /**
     * 默认的topic
     */
    @JsonProperty("default")
    private String defaultTopic;

    public List<String> getKeyword() {
        return keyword;
    }

    /**
     * Kept as an untyped JSON tree, so its shape is left to whichever strategy reads it.
     */
    public JsonNode getParseStrategy() {
        return parseStrategy;
    }

    public List<Sink> getSink() {
        return sink;
    }

    public String getDefaultTopic() {
        return defaultTopic;
    }

    public void setKeyword(List<String> keyword) {
        this.keyword = keyword;
    }

    public void setParseStrategy(JsonNode parseStrategy) {
        this.parseStrategy = parseStrategy;
    }

    public void setSink(List<Sink> sink) {
        this.sink = sink;
    }

    /**
     * The JSON key is "default", a Java reserved word, so both the field and this setter map it
     * explicitly to defaultTopic.
     */
    @JsonProperty("default")
    public void setDefaultTopic(String defaultTopic) {
        this.defaultTopic = defaultTopic;
    }
}
