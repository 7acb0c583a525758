/*
 * Converts a syslog time string to epoch milliseconds. The map from TimestampParserFile pairs a
 * DateTimeFormatter pattern (the key) with a regex (the value), and the first regex that fully
 * matches picks the pattern used for parsing. A missing year defaults to the current year, and a
 * time without a zone is read as UTC. Empty, unmatched or unparseable input yields 0, which
 * HeaderParser treats as "no format matched".
 */
package com.huawei.fabricinsight.commonsdk.syslogparser.header;

import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>TimeStamp Parser
 */
public final class TimestampParser {
    private static final ICLog LOGGER = ICLogFactory.getLog(TimestampParser.class);

    private static final TimestampParser INSTANCE = new TimestampParser();

    /**
     * 0 doubles as the failure marker, so an actual epoch-zero time cannot be told apart from a
     * failure.
     */
    private static final long DEFAULT_TIMESTAMP = 0L;

    private TimestampParser() {
    }

    public static TimestampParser getInstance() {
        return INSTANCE;
    }

    /**
     * 将格式化时间字符串转换为timestamp
     *
     * @param dateTimeStr 格式化时间字符串
     * @return timestamp毫秒数
     */
    public long parse2Timestamp(String dateTimeStr) {

        if (StringUtils.isEmpty(dateTimeStr)) {
            return DEFAULT_TIMESTAMP;
        }

        Map<String, Pattern> dateTimePatterns = TimestampParserFile.getInstance().getDateTimePatterns();
        // The map is a HashMap, so when several regexes match the same text, the chosen format
        // does not follow the order in the config file.
        for (Map.Entry<String, Pattern> dateTimePattern : dateTimePatterns.entrySet()) {
            Matcher matcher = dateTimePattern.getValue().matcher(dateTimeStr);
            // matches() requires the whole string to fit the regex, not just a substring.
            if (matcher.matches()) {
                ZonedDateTime zonedDateTime = parseDateTime(dateTimeStr, dateTimePattern.getKey());
                // Returns on the first matching regex; if that format then fails to parse, 0 comes
                // back without trying the other entries.
                return zonedDateTime == null ? DEFAULT_TIMESTAMP : zonedDateTime.toInstant().toEpochMilli();
            }
        }
        return DEFAULT_TIMESTAMP;
    }

    /**
     * 时间字符串转换为ZonedDateTime
     *
     * @param timeStr      时间字符串
     * @param fmtPattern   时间格式模板
     * @return ZonedDateTime
     */
    private ZonedDateTime parseDateTime(String timeStr, String fmtPattern) {
        try {
            // A new formatter is built on every call. Locale.US fixes English month and day names
            // such as "Mar". The year default only takes effect when the pattern has no year
            // field, as in "MMM d HH:mm:ss".
            DateTimeFormatter formatter = new DateTimeFormatterBuilder()
                    .appendPattern(fmtPattern)
                    .parseDefaulting(ChronoField.YEAR_OF_ERA, ZonedDateTime.now().getYear())
                    .toFormatter(Locale.US);

            // ZonedDateTime is tried first so that a zone or offset in the text is kept;
            // LocalDateTime is used when the pattern carries none.
            TemporalAccessor temporalAccessor = formatter.parseBest(timeStr,
                    ZonedDateTime::from, LocalDateTime::from);

            if (temporalAccessor instanceof ZonedDateTime) {
                return ZonedDateTime.from(temporalAccessor);
            } else if (temporalAccessor instanceof LocalDateTime) {
                // Times without a zone are taken as UTC, not the server's default zone.
                return LocalDateTime.from(temporalAccessor).atZone(ZoneId.of("UTC"));
            } else {
                LOGGER.error("unknown dateTime format, timeStr: {}, fmtPattern: {}", timeStr, fmtPattern);
            }
        } catch (DateTimeParseException e) {
            LOGGER.error("dateTime parse failed, DateTimeParseException!");
        }

        return null;
    }

}
