/*
 * Parses the trailing parenthesised block of a syslog description into an ordered key-value map,
 * using separators from the extension's KV strategy. parseContent first has splitContent set the
 * original detail, then validates the strategy, parses with parseByKVStrategy and keeps only
 * filtered keys before storing the map as the syslog's detail. With no block or an invalid
 * strategy, no detail is set.
 */
package com.huawei.fabricinsight.commonsdk.syslogparser.content;

import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.syslogparser.config.strategy.KVStrategy;
import com.huawei.fabricinsight.commonsdk.syslogparser.constant.ParseConstant;
import com.huawei.fabricinsight.commonsdk.syslogparser.model.BaseSyslog;
import com.huawei.fabricinsight.commonsdk.syslogparser.model.ExtensionModel;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Stack;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * parse model with key-value format, the splitters come from the strategy.<br>
 *
 * ps:remove blank chars for each part.<br>
 *
 */
public class KVContentParser implements IContentParser {

    private static final ICLog LOGGER = ICLogFactory.getLog(KVContentParser.class);

    private static final int KV_SPLIT_LENGTH = 2;

    @Override
    public void parseContent(BaseSyslog syslog, ExtensionModel extensionModel) {
        // Must run first: it sets the original detail that is read next.
        splitContent(syslog);
        final String oriDetail = syslog.getOriginalDetail();
        if (StringUtils.isEmpty(oriDetail)) {
            return;
        }
        final KVStrategy strategy = (KVStrategy) extensionModel.getStrategy();
        if (!checkKVStrategy(strategy)) {
            return;
        }
        final Map<String, String> detailMap = parseByKVStrategy(oriDetail, strategy.getStrategy());
        final List<String> filter = strategy.getFilter();
        // A null or empty filter keeps every key; otherwise, for example, filter [port] turns
        // {port=1, state=down} into {port=1}.
        if (!CollectionUtils.isEmpty(filter)) {
            detailMap.entrySet().removeIf(entry -> !filter.contains(entry.getKey()));
        }
        syslog.setDetail(detailMap);
    }

    private boolean checkKVStrategy(KVStrategy strategy) {
        if (StringUtils.isEmpty(strategy.getType()) || !ParseConstant.KVParseStrategy.KV_MODEL
                .equals(strategy.getType())) {
            LOGGER.error("KV strategy type {} is illegal! stop parse!", strategy.getType());
            return false;
        }
        // parseByKVStrategy reads both separators without checking them, so both keys must be
        // present.
        if (!strategy.getStrategy().containsKey(ParseConstant.KVParseStrategy.SPLIT_WORD)
                || !strategy.getStrategy().containsKey(ParseConstant.KVParseStrategy.SPLIT_KV)) {
            LOGGER.error("KV strategy map {} is illegal! miss necessary key!", strategy.getStrategy());
            return false;
        }
        return true;
    }

    private void splitContent(BaseSyslog syslog) {
        final String content = syslog.getDesc().trim();
        // No closing parenthesis at the end means there is no detail block, so the original detail
        // is emptied.
        if (!content.endsWith(")")) {
            syslog.setDesc(content);
            syslog.setOriginalDetail("");
            return;
        }
        final char[] array = content.toCharArray();
        final Stack<Character> stack = new Stack<>();
        // Scans from the end, pushing on ')' and popping on '(', and stops where the final ')' is
        // balanced: "port down (reason=(x) y)" yields "(reason=(x) y)".
        for (int i = array.length - 1; i >= 0; i--) {
            final char elem = array[i];
            if (elem == ')') {
                stack.push(elem);
            } else if (elem == '(') {
                stack.pop();
            } else {
                LOGGER.debug("the elem without parentheses");
            }
            if (stack.isEmpty()) {
                syslog.setOriginalDetail(String.valueOf(array, i, array.length - i));
                return;
            }
        }
    }

    private Map<String, String> parseByKVStrategy(String oriDetail, Map<String, String> strategyMap) {
        // splitWord is used as a regular expression by String.split; with "," and "=", "(port=1,
        // state=down)" gives {port=1, state=down}.
        final String normalizeOriDetail = oriDetail.replace("(", " ").replace(")", " ").trim();
        final String splitWord = strategyMap.get(ParseConstant.KVParseStrategy.SPLIT_WORD);
        final String splitKV = strategyMap.get(ParseConstant.KVParseStrategy.SPLIT_KV);
        final String[] segments = normalizeOriDetail.split(splitWord);
        final Map<String, String> detailMap = new LinkedHashMap<>();
        for (String segment : segments) {
            // A segment without splitKV continues the previous value: "msg=a, b" gives msg="a, b".
            // If there is no previous entry, the segment is dropped.
            if (!segment.contains(splitKV)) {
                final Entry<String, String> lastEntry = getTail(detailMap);
                if (null == lastEntry) {
                    continue;
                }
                detailMap.put(lastEntry.getKey(), lastEntry.getValue() + splitWord + segment);
                continue;
            }
            final String[] kv = segment.split(splitKV);
            // "a=b=c" splits into three parts and "a=" into one, since split drops trailing empty
            // strings; both are skipped.
            if (kv.length != KV_SPLIT_LENGTH) {
                LOGGER.error("single segment in detail illegal! segment string is {}", segment);
                continue;
            }
            // A repeated key overwrites its value but keeps its first position in the
            // LinkedHashMap.
            detailMap.put(kv[0].trim(), kv[1].replace("\"", " ").trim());
        }
        return detailMap;
    }

    /**
     * Returns the last entry in insertion order, or null when the map is empty.
     */
    private Entry<String, String> getTail(Map<String, String> map) {
        final Iterator<Entry<String, String>> iterator = map.entrySet().iterator();
        Entry<String, String> tail = null;
        while (iterator.hasNext()) {
            tail = iterator.next();
        }
        return tail;
    }

}
