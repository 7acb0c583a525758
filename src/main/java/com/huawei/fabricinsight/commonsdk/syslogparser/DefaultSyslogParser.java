/*
 * Turns one raw syslog string into parsed records. It first picks every configured extension whose
 * keyword occurs in the string, then splits the string into header records. For each header record
 * it makes one copy per matched extension, fills its content with the parser chosen for that
 * extension and tags it with the keyword. One process-wide instance is shared, and the only state
 * it reads is the extension map held by the extension manager.
 */
package com.huawei.fabricinsight.commonsdk.syslogparser;

import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.syslogparser.content.ContentParserFactory;
import com.huawei.fabricinsight.commonsdk.syslogparser.content.IContentParser;
import com.huawei.fabricinsight.commonsdk.syslogparser.extension.mgr.PubExtensionMgr;
import com.huawei.fabricinsight.commonsdk.syslogparser.header.HeaderParser;
import com.huawei.fabricinsight.commonsdk.syslogparser.model.BaseSyslog;
import com.huawei.fabricinsight.commonsdk.syslogparser.model.ExtensionModel;
import com.huawei.fabricinsight.commonsdk.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;

public class DefaultSyslogParser implements ISyslogParser {
    private static final ICLog LOGGER = ICLogFactory.getLog(DefaultSyslogParser.class);

    /**
     * Created eagerly; parse keeps no instance fields, so all callers share this one object.
     */
    private static final DefaultSyslogParser INSTANCE = new DefaultSyslogParser();

    public static DefaultSyslogParser getInstance() {
        return INSTANCE;
    }

    /**
     * @param oriSyslogStr original syslog
     *
     * @return List<BaseSyslog> parsed syslog
     */

    @Override
    public List<BaseSyslog> parse(String oriSyslogStr) {
        LOGGER.debug("original syslog: {}", oriSyslogStr);

        // Matching runs before header parsing, so a string with no known keyword is rejected
        // without calling the header parser.
        Map<String, ExtensionModel> extensionModels = getMatchedExtensions(oriSyslogStr);

        if (MapUtils.isEmpty(extensionModels)) {
            LOGGER.error("can not find parse extensions for syslog: {}", oriSyslogStr);
            // When no keyword matched, an empty immutable list is returned rather than null.
            return Collections.emptyList();
        }

        List<BaseSyslog> parsedSyslogList = new ArrayList<>();

        List<BaseSyslog> baseSyslogList = HeaderParser.getInstance().parseHeader(oriSyslogStr);

        // The result is a cross product: two header records and three matched keywords give six
        // records. They come in header order and, within each header, in the HashMap iteration
        // order of the keywords, not in config order.
        for (BaseSyslog baseSyslog : baseSyslogList) {
            if (!extensionModels.isEmpty()) {
                for (Map.Entry<String, ExtensionModel> entry : extensionModels.entrySet()) {
                    // Each extension gets its own clone, so content parsing for one keyword does
                    // not write into another keyword's record; a null clone is skipped.
                    BaseSyslog parsedSyslog = baseSyslog.cloneBase();
                    if (parsedSyslog == null) {
                        continue;
                    }
                    parseContent(parsedSyslog, entry.getValue());
                    parsedSyslog.setKeyword(entry.getKey());
                    parsedSyslogList.add(parsedSyslog);
                }
            } else {
                // 从BaseSyslog中获取Brief并设置为keyword，这里是防御性编程
                BaseSyslog parsedSyslog = baseSyslog.cloneBase();
                if (parsedSyslog == null) {
                    continue;
                }
                parsedSyslog.setKeyword(parsedSyslog.getBrief());
                parsedSyslogList.add(parsedSyslog);
            }
        }
        LOGGER.debug("parsed syslog: {}", JsonUtils.parse2String(parsedSyslogList));
        return parsedSyslogList;
    }

    /**
     * Tests each cached keyword as a plain substring, so a line containing "LINK_DOWN" matches
     * both the keywords "LINK" and "LINK_DOWN" and yields records for both. Returns a fresh map,
     * which is empty when the cache is empty.
     */
    private Map<String, ExtensionModel> getMatchedExtensions(String oriSyslogStr) {
        Map<String, ExtensionModel> matchedExtensions = new HashMap<>();
        Map<String, ExtensionModel> cachedExtensions = PubExtensionMgr.getInstance().getExtensions();
        if (MapUtils.isEmpty(cachedExtensions)) {
            LOGGER.warn("cached extensions is empty, please check pub files!");
            return matchedExtensions;
        }
        for (Map.Entry<String, ExtensionModel> entry : cachedExtensions.entrySet()) {
            if (oriSyslogStr.contains(entry.getKey())) {
                matchedExtensions.put(entry.getKey(), entry.getValue());
            }
        }
        return matchedExtensions;
    }

    /**
     * 内容解析
     *
     * @param syslog 待解析
     * @param extensionModel 扩展点对象
     */
    private void parseContent(BaseSyslog syslog, ExtensionModel extensionModel) {
        // The factory picks a parser from the extension model; when it returns none, the record is
        // still added to the result with only its header fields.
        IContentParser contentParser = ContentParserFactory.getInstance().getContentParser(extensionModel);
        if (contentParser == null) {
            LOGGER.error("get content parser is null.");
            return;
        }
        // 解析syslog
        contentParser.parseContent(syslog, extensionModel);
    }
}
