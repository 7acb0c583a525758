/*
 * Loads, once at class load, the map of date-time formats that TimestampParser tries. The JSON
 * comes from the classpath resource datetime_reg.json. When that resource reads as empty, it comes
 * instead from etc/syslog/datetime_reg.json under the application root. Each key is kept as a
 * DateTimeFormatter pattern, and its value is compiled as the regex that selects it.
 */
package com.huawei.fabricinsight.commonsdk.syslogparser.header;

import com.huawei.baize.resource.ResourceUtils;
import com.huawei.baize.resource.exception.BaizeResourceException;
import com.huawei.baize.resource.json.JsonParseUtils;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.util.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Time Stamp Parser文件类
 */
public final class TimestampParserFile {
    private static final ICLog LOGGER = ICLogFactory.getLog(TimestampParserFile.class);

    private static final TimestampParserFile INSTANCE = new TimestampParserFile();

    /**
     * Starts as an empty map, so getDateTimePatterns never returns null, even when loading throws
     * before the map is replaced.
     */
    private Map<String, Pattern> dateTimePatterns = new HashMap<>();

    private TimestampParserFile() {
        initDateTimePatterns();
    }

    private void initDateTimePatterns() {
        try {
            String jsonStr = SyslogBaseFileHandler.getInstance().getConfigContent2String("datetime_reg.json");

            Map<String, String> baseDateTimeFormats = new HashMap<>();

            // An empty string from SyslogBaseFileHandler covers a missing, too-large or unreadable
            // resource, and switches to the file path below.
            if (StringUtils.isNotEmpty(jsonStr)) {
                baseDateTimeFormats.putAll(JsonUtils.parse2Map(jsonStr));
            } else {
                String dateTimeRegFilePath = DefaultEnvUtil.getAppRoot()
                        + File.separator + "etc/syslog/datetime_reg.json";
                Path path = Paths.get(dateTimeRegFilePath);
                Map<String, Object> pubDateTimeFormats = JsonParseUtils.parseMap(ResourceUtils.load(path));
                pubDateTimeFormats.forEach((key, value) ->
                        baseDateTimeFormats.put(key, value.toString()));
            }

            // The map is filled only after loading succeeds, so an IOException or
            // BaizeResourceException leaves dateTimePatterns empty and every timestamp parses to 0.
            dateTimePatterns = new HashMap<>();

            // An empty JSON object leaves the map empty, so every later parse returns 0.
            if (MapUtils.isNotEmpty(baseDateTimeFormats)) {
                baseDateTimeFormats.forEach((key, regex) -> {
                    // Only the values are compiled here; the keys stay strings, and parseDateTime
                    // turns them into formatters on each call.
                    dateTimePatterns.put(key, Pattern.compile(regex));
                });
            }
            LOGGER.info("init datetime patterns success, dateTimePatterns={}.", dateTimePatterns);
        } catch (IOException | BaizeResourceException e) {
            LOGGER.error("init datetime patterns failed, exception!");
        }
    }

    public static TimestampParserFile getInstance() {
        return INSTANCE;
    }

    public Map<String, Pattern> getDateTimePatterns() {
        // Returns the live map, not a copy.
        return dateTimePatterns;
    }
}
