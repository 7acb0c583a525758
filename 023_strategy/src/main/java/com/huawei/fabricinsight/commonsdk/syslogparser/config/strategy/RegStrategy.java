package com.huawei.fabricinsight.commonsdk.syslogparser.config.strategy;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RegStrategy extends AbstractStrategy {
    private static final ICLog LOGGER = ICLogFactory.getLog(RegStrategy.class);
    List<String> needFields = new ArrayList<>();
    String regex;

    /**
     * Finds the rule named keyword under each top-level model and records that model's key as
     * type. Always returns this.
     */
    public AbstractStrategy build(JsonNode parseStrategy, String keyword) {
        Iterator<String> regModelKeys = parseStrategy.fieldNames();
        while (regModelKeys.hasNext()) {
            String regModelKey = regModelKeys.next();
            JsonNode regModel = parseStrategy.get(regModelKey);
            // An empty or absent model ends the whole search, so later models are never checked.
            if (regModel == null || regModel.isEmpty()) {
                return this;
            }
            Iterator<String> ruleKeys = regModel.fieldNames();
            while (ruleKeys.hasNext()) {
                String ruleKey = ruleKeys.next();
                if (ruleKey.equals(keyword)) {
                    JsonNode rule = regModel.get(ruleKey);
                    if (rule == null || rule.isEmpty()) {
                        return this;
                    }
                    try {
                        ObjectMapper mapper = new ObjectMapper();
                        // Round-trips through JSON text to get a List<String>, and appends to the
                        // existing entries.
                        needFields.addAll(mapper.readValue(mapper.writeValueAsString(rule.get("needFields")), new NeedFieldsReference()));
                        // Stores the node's JSON text, so a string keeps its quotes and escapes.
                        regex = mapper.writeValueAsString(rule.get("regex"));
                        type = regModelKey;
                        // Leaves only the inner loop, so a later model with the same keyword
                        // appends again and overwrites regex and type.
                        break;
                    } catch (JsonProcessingException e) {
                        LOGGER.error("can not parse {}", rule);
                    }
                }
            }
        }
        return this;
    }

    public List<String> getNeedFields() {
        return needFields;
    }

    public String getRegex() {
        return regex;
    }

    @Override
    public String getType() {
        return type;
    }

    private static class NeedFieldsReference extends TypeReference<List<String>> {
    }
}
