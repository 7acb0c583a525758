/*
 * Turns a block of raw alarm text into BaseSyslog records by running the shared header regex over
 * it, producing one record per match. parseHeader first turns Base64-encoded brackets and pipes
 * back into plain characters, then copies the named groups into each record. The timestamp and
 * host groups go through parseTimestampAndHost, which tidies the time text and converts it with
 * TimestampParser. When that yields 0, it retries with the last token moved to the host. The regex
 * comes from HeaderParserFile and the date formats from TimestampParserFile, and the class itself
 * holds no mutable state.
 */
package com.huawei.fabricinsight.commonsdk.syslogparser.header;

import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.syslogparser.model.BaseSyslog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * <p> Header Parser
 */
public final class HeaderParser {
    private static final ICLog LOGGER = ICLogFactory.getLog(HeaderParser.class);

    /**
     * [   的base64编码
     */
    private static final String CODE_LB = Base64.getEncoder()
            .encodeToString(String.valueOf('[').getBytes(StandardCharsets.UTF_8));

    /**
     * ]   的base64编码
     */
    private static final String CODE_RB = Base64.getEncoder()
            .encodeToString(String.valueOf(']').getBytes(StandardCharsets.UTF_8));

    /**
     * |   的base64编码
     */
    private static final String CODE_VL = Base64.getEncoder()
            .encodeToString(String.valueOf('|').getBytes(StandardCharsets.UTF_8));

    /**
     * 正则表达式时间分割后，s，ms，us都存在
     */
    private static final int US_TIME_SPLIT_LENGTH = 3;

    private static final int S_INDEX = 0;
    private static final int MS_INDEX = 1;

    private static final int US_INDEX = 2;

    private static final HeaderParser INSTANCE = new HeaderParser();

    private HeaderParser() {
    }

    public static HeaderParser getInstance() {
        return INSTANCE;
    }

    /**
     * parseHeader
     *
     * @param originalStr 告警原始内容
     * @return 解析出的syslog列表
     */
    public List<BaseSyslog> parseHeader(String originalStr) {
        List<BaseSyslog> syslogList = new ArrayList<>();
        // A null pattern means header_reg.json failed to load, so callers get an empty list
        // instead of an exception.
        Pattern headerPattern = HeaderParserFile.getInstance().getHeaderPattern();
        if (headerPattern == null) {
            LOGGER.error("header pattern is not initialised, check header_reg.json.");
            return syslogList;
        }
        // Decoding must come before matching because the regex uses literal '[', ']' and '|' as
        // field delimiters. find() then walks every header in the text, so several syslogs in one
        // string give several records, in order.
        Matcher matcher = headerPattern.matcher(transcode(originalStr));

        while (matcher.find()) {
            BaseSyslog syslog = new BaseSyslog();

            // Every group in the regex is optional. A match without recvTs or severity passes null
            // to parseLong or parseInt, which throws NumberFormatException out of this method, and
            // the records gathered so far are lost.
            syslog.setRecvTs(Long.parseLong(matcher.group("recvTs")));
            syslog.setDeviceMac(matcher.group("deviceMac"));
            // This must run after setRecvTs, because its fallback reads getRecvTs.
            parseTimestampAndHost(matcher, syslog);
            syslog.setModule(matcher.group("module"));
            syslog.setSeverity(Integer.parseInt(matcher.group("severity")));
            syslog.setBrief(matcher.group("brief"));
            syslog.setDesc(matcher.group("desc"));

            syslogList.add(syslog);
        }
        return syslogList;
    }

    /**
     * 对告警原始内容转码
     *
     * @param inputStr 告警原始内容
     * @return 转码后的告警原始内容
     */
    private String transcode(String inputStr) {
        if (StringUtils.isEmpty(inputStr)) {
            return inputStr;
        }

        return inputStr.replace(CODE_LB, "[").replace(CODE_RB, "]").replace(CODE_VL, "|");
    }

    /**
     * 解析time字段和host字段
     *
     * @param matcher 匹配结果
     * @param syslog syslog
     */
    private void parseTimestampAndHost(Matcher matcher, BaseSyslog syslog) {
        // defaultString turns an absent timestamp group into "", which parses to 0 and takes the
        // re-parse path below.
        String originTimestampStr = StringUtils.defaultString(matcher.group("timestamp"));
        // Collapses padded whitespace such as "Mar  5" into "Mar 5", so that date regexes written
        // with single spaces can match.
        String timestampStr = originTimestampStr.replaceAll("\\s{2,}", " ");
        String hostStr = matcher.group("host");
        timestampStr = adjustTimeStampStr(timestampStr);
        syslog.setOccurTs(TimestampParser.getInstance().parse2Timestamp(timestampStr));
        syslog.setHost(hostStr);
        // An occurTs of 0 means no date format matched. The header regex may have pulled the host
        // into the timestamp group, so the last space-separated token is retried as the host, e.g.
        // "Mar 5 10:20:30 sw1" gives time "Mar 5 10:20:30" and host "sw1". A timestamp without a
        // space (or none at all) has no host to split off and keeps the matched host.
        if (0L == syslog.getOccurTs()) {
            LOGGER.info("Re-parse timestamp format.");
            int lastSpace = timestampStr.lastIndexOf(' ');
            String rightTimestampStr = lastSpace < 0 ? timestampStr : timestampStr.substring(0, lastSpace);
            String rightHostStr = lastSpace < 0 ? hostStr : timestampStr.substring(lastSpace + 1);
            long timestamp = TimestampParser.getInstance().parse2Timestamp(rightTimestampStr);
            // If the shortened text still parses to 0, the receive time is used as the occurrence
            // time.
            syslog.setOccurTs(timestamp == 0L ? syslog.getRecvTs() : timestamp);
            syslog.setHost(rightHostStr);
        }
    }

    /**
     * 调整时间字符串
     *
     * @param timestampStr 时间字符串
     * @return 调整后的时间字符串
     */
    private String adjustTimeStampStr(String timestampStr) {
        // Splits on literal dots, and only the case of exactly three parts (seconds, milliseconds
        // and a further fraction) is rewritten.
        String[] timeStrArr = timestampStr.split("\\.");

        if (timeStrArr.length == US_TIME_SPLIT_LENGTH) {
            // Strips one or two leading digits from the third part and appends the rest to the
            // second with no dot. For example, "10:20:30.123.456" splits into "10:20:30", "123"
            // and "456", and the result is "10:20:30.1236".
            return timeStrArr[S_INDEX] + "." + timeStrArr[MS_INDEX] + timeStrArr[US_INDEX]
                    .replaceAll("^[0-9]{1,2}", "");
        }
        // Text with no dot, one dot or more than two dots is returned unchanged.
        return timestampStr;
    }

}
