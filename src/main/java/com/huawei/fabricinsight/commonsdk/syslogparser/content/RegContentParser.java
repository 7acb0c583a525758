/*
 * Fills a syslog's detail from its description using the strategy's regular expression. Each
 * needed field is taken from the named capturing group of the same name in the first match.
 */
package com.huawei.fabricinsight.commonsdk.syslogparser.content;

import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.syslogparser.config.strategy.RegStrategy;
import com.huawei.fabricinsight.commonsdk.syslogparser.model.BaseSyslog;
import com.huawei.fabricinsight.commonsdk.syslogparser.model.ExtensionModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * parse syslog with customized regular expression.<br>
 *
 */
public class RegContentParser implements IContentParser {

    private static final ICLog LOGGER = ICLogFactory.getLog(RegContentParser.class);

    @Override
    public void parseContent(BaseSyslog syslog, ExtensionModel extensionModel) {
        final String desc = syslog.getDesc();
        final RegStrategy strategy = (RegStrategy)extensionModel.getStrategy();
        final List<String> needFields = strategy.getNeedFields();
        final String regex = strategy.getRegex();
        // Both the field list and the regex must be non-empty; otherwise no detail is set.
        if (needFields.isEmpty() || regex.isEmpty()) {
            LOGGER.error("can not parse {}", desc);
            return;
        }
        final Pattern pattern = Pattern.compile(regex);
        final Matcher matcher = pattern.matcher(desc);
        final Map<String, String> detailMap = new HashMap<>();
        // Only the first match is used, and with no match the detail becomes an empty map. Each
        // needed field must name a group in the regex, or Matcher.group throws
        // IllegalArgumentException.
        if (matcher.find()) {
            for (String needField : needFields) {
                detailMap.put(needField, matcher.group(needField));
            }
        }
        syslog.setDetail(detailMap);
    }

}
