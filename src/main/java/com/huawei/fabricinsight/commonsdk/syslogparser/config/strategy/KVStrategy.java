/*
 * Builds a key=value parse strategy from a JSON tree. The "filter" array fills the filter list,
 * every other top-level key names the strategy type, and that key's object fields are copied as
 * string rules into the strategy map.
 */
package com.huawei.fabricinsight.commonsdk.syslogparser.config.strategy;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 解析body采用k=v的方式
 * eg： httpcode=500 reqid= 7b26a880-2fd1-11eb-9616-fa163e77865c wsgiurl = /server/v1/hosts/946403b7-53db-4ed5-8ba1-7582d67ba291 method = GET
 */
public class KVStrategy extends AbstractStrategy {

    Map<String, String> strategy = new HashMap<>();

    List<String> filter = new ArrayList<>();

    /**
     * Appends to the existing lists instead of resetting them, so calling build twice on one
     * instance accumulates both inputs. Example: {"filter":["a"],"kv":{"sep":"="}} gives filter
     * [a], type kv and strategy {sep: =}. With several non-filter keys, type ends as the last one
     * and all their rules merge into one map, with later keys overwriting equal rule names.
     */
    public AbstractStrategy build(JsonNode parseStrategy) {
        Iterator<String> kvModelKeys = parseStrategy.fieldNames();
        while (kvModelKeys.hasNext()) {
            String kvModelKey = kvModelKeys.next();
            JsonNode kvModel = parseStrategy.get(kvModelKey);
            if ("filter".equals(kvModelKey)) {
                // A non-array filter value is ignored.
                if (kvModel.isArray()) {
                    for (JsonNode obj : kvModel) {
                        filter.add(obj.asText());
                    }
                }
                continue;
            }
            type = kvModelKey;
            Iterator<String> ruleKeys = kvModel.fieldNames();
            while (ruleKeys.hasNext()) {
                String ruleKey = ruleKeys.next();
                strategy.put(ruleKey, kvModel.get(ruleKey).asText());
            }
        }

        return this;
    }

    @Override
    public String getType() {
        return type;
    }

    public List<String> getFilter() {
        return filter;
    }

    public Map<String, String> getStrategy() {
        return strategy;
    }
}
