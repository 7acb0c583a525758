/*
 * Builds, once at class load, the compiled regex that HeaderParser uses to split syslog headers.
 * Per-field sub-patterns come as a JSON map from the classpath resource header_reg.json. When that
 * resource reads as an empty string, they come instead from etc/syslog/header_reg.json under the
 * application root. Each sub-pattern is wrapped as an optional named group and placed into a fixed
 * bracketed layout. If loading throws, the pattern stays null, and getHeaderPattern returns null
 * for the life of the process.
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
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * syslog Header解析文件类
 */
public final class HeaderParserFile {
    private static final ICLog LOGGER = ICLogFactory.getLog(HeaderParserFile.class);

    private static final HeaderParserFile INSTANCE = new HeaderParserFile();

    /**
     * Set only by initHeaderPattern in the constructor, and null when loading threw.
     */
    private Pattern headerPattern;

    private HeaderParserFile() {
        initHeaderPattern();
    }

    private void initHeaderPattern() {
        try {
            String jsonStr = SyslogBaseFileHandler.getInstance().getConfigContent2String("header_reg.json");

            Map<String, String> headerParseRegex = new HashMap<>();

            // SyslogBaseFileHandler returns "" for a missing, oversized or unreadable resource,
            // and that empty string is what sends control to the file fallback.
            if (StringUtils.isNotEmpty(jsonStr)) {
                headerParseRegex.putAll(JsonUtils.parse2Map(jsonStr));
            } else {
                String headerRegFilePath = DefaultEnvUtil.getAppRoot() + File.separator
                        + "etc/syslog/header_reg.json";
                Path path = Paths.get(headerRegFilePath);
                Map<String, Object> headerRegs = JsonParseUtils.parseMap(ResourceUtils.load(path));
                // Values are stringified, so a non-string JSON value enters the regex in its
                // toString form.
                headerRegs.forEach((key, value) ->
                        headerParseRegex.put(key, value.toString()));
            }

            // The layout is '[', then recvTs|deviceMac|pri, then timestamp, host, vendor and
            // version separated by optional colons and whitespace. Next come module, severity and
            // brief joined by '/' or '-', a lazy skip up to a colon, type directly followed by
            // pid, then desc before the closing ']'.
            String headerParseReg = String.format(Locale.ENGLISH,
                    "\\[%s\\|%s\\|%s:*\\s*%s:*\\s*%s :*\\s*%s:*\\s*%s:*\\s*%s[/\\-]%s[/\\-]%s.*?:%s%s:*\\s*%s]",
                    getBaseFieldReg("recvTs", headerParseRegex), getBaseFieldReg("deviceMac", headerParseRegex),
                    getBaseFieldReg("pri", headerParseRegex), getBaseFieldReg("timestamp", headerParseRegex),
                    getBaseFieldReg("host", headerParseRegex), getBaseFieldReg("vendor", headerParseRegex),
                    getBaseFieldReg("version", headerParseRegex), getBaseFieldReg("module", headerParseRegex),
                    getBaseFieldReg("severity", headerParseRegex), getBaseFieldReg("brief", headerParseRegex),
                    getBaseFieldReg("type", headerParseRegex), getBaseFieldReg("pid", headerParseRegex),
                    getBaseFieldReg("desc", headerParseRegex));
            headerPattern = Pattern.compile(headerParseReg);
            LOGGER.info("init header pattern success, headerPattern={}.", headerPattern);
        } catch (IOException | BaizeResourceException e) {
            // The exception is not rethrown, so class initialisation still succeeds, with a null
            // pattern.
            LOGGER.error("init header pattern failed, exception!");
        }
    }

    private String getBaseFieldReg(String fieldName, Map<String, String> regs) {
        // Each field becomes an optional named group; for example, field "host" with sub-pattern
        // \S+ gives (?<host>\S+)?. HeaderParser reads these names back with matcher.group.
        return "(?<" + fieldName + '>' + regs.get(fieldName) + ")?";
    }

    public static HeaderParserFile getInstance() {
        return INSTANCE;
    }

    /**
     * 获取syslog头部解析的正则表达式
     *
     * @return 正则表达式
     */
    public Pattern getHeaderPattern() {
        return headerPattern;
    }
}
