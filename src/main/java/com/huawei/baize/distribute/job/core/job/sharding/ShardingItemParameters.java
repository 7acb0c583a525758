/*
 * Parses text such as "0=a,1=b" into a map from item number to parameter, trimming around each
 * part.
 */
package com.huawei.baize.distribute.job.core.job.sharding;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 功能描述 分片项参数解析，格式为 "0=a,1=b"
 *
 */
public final class ShardingItemParameters {
    private static final String PARAMETER_DELIMITER = ",";

    private static final String KEY_VALUE_DELIMITER = "=";

    private final Map<Integer, String> map;

    /**
     * Null or empty text gives an empty map. An entry that is not "item=parameter" with an integer
     * item throws IllegalArgumentException.
     *
     * @param shardingItemParameters parameter text
     */
    public ShardingItemParameters(final String shardingItemParameters) {
        map = new HashMap<>();
        // Blank text, including text of only spaces, leaves the map empty.
        if (StringUtils.isBlank(shardingItemParameters)) {
            return;
        }
        // split drops trailing commas, but an empty entry in the middle, as in "0=a,,1=b", reaches
        // the check below and fails.
        for (String each : shardingItemParameters.split(PARAMETER_DELIMITER)) {
            // Limit 2 keeps any further '=' in the value: "0=a=b" gives item 0 the parameter
            // "a=b".
            String[] pair = each.trim().split(KEY_VALUE_DELIMITER, 2);
            // An entry without '=' such as "0" fails, while "0=" passes with an empty parameter.
            if (pair.length != 2) {
                throw new IllegalArgumentException(String.format(Locale.ROOT,
                    "Sharding item parameters '%s' format error, should be int=xx,int=xx", shardingItemParameters));
            }
            try {
                // A repeated item keeps the last value: "0=a,0=b" maps 0 to b.
                map.put(Integer.parseInt(pair[0].trim()), pair[1].trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(String.format(Locale.ROOT,
                    "Sharding item parameters key '%s' is not an integer", pair[0]), e);
            }
        }
    }

    public Map<Integer, String> getMap() {
        // Returns the map itself rather than a copy, so changes made by callers show here.
        return map;
    }
}
