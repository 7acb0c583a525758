/*
 * Builds a regex parse strategy for one keyword from a JSON tree shaped as type -> keyword ->
 * {needFields, regex}. A type whose object contains the keyword supplies the regex, the fields to
 * keep and the strategy type; entries for other keywords are ignored.
 */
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
    /**
     * 保留字段的名字
     */
    List<String> needFields = new ArrayList<>();

    /**
     * 正则表达式
     */
    String regex;

    /**
     * Returns this whether or not a rule was found; when none matched, type and regex stay null
     * and needFields stays empty. If several types hold the keyword, the last one's regex and type
     * remain and their needFields accumulate.
     */
    public AbstractStrategy build(JsonNode parseStrategy, String keyword) {
        Iterator<String> regModelKeys = parseStrategy.fieldNames();
        while (regModelKeys.hasNext()) {
            String regModelKey = regModelKeys.next();
            JsonNode regModel = parseStrategy.get(regModelKey);
            // An empty value under any type key ends the whole scan, so type keys after it are
            // never examined.
            if (regModel == null || regModel.isEmpty()) {
                return this;
            }
            Iterator<String> ruleKeys = regModel.fieldNames();
            while (ruleKeys.hasNext()) {
                String ruleKey = ruleKeys.next();
                // Keyword comparison here is exact equality, unlike the substring match used when
                // selecting extensions.
                if (ruleKey.equals(keyword)) {
                    JsonNode rule = regModel.get(ruleKey);
                    if (rule == null || rule.isEmpty()) {
                        return this;
                    }

                    try {
                        ObjectMapper mapper = new ObjectMapper();
                        // needFields is round-tripped through a JSON string to turn the array node
                        // into a List<String>; for example ["host","code"] adds host and code.
                        needFields.addAll(mapper.readValue(mapper.writeValueAsString(rule.get("needFields")), new NeedFieldsReference()));
                        regex = rule.get("regex").asText();
                        type = regModelKey;
                        // break leaves only the rule-name loop; the outer loop goes on to the next
                        // type key.
                        break;
                    } catch (JsonProcessingException e) {
                        // On a processing error the rule is logged and skipped, keeping any fields
                        // already added.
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


    /**
     * Named subclass that captures List<String> as the target type for readValue.
     */
    private static class NeedFieldsReference extends TypeReference<List<String>> {
    }
}
