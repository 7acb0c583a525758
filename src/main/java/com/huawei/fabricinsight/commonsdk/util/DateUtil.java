/*
 * Converts between date strings and epoch milliseconds with SimpleDateFormat in Locale.US,
 * creating a fresh formatter on each call so no formatter instance is shared between threads.
 */
package com.huawei.fabricinsight.commonsdk.util;

import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtil {
    private static final ICLog LOGGER = ICLogFactory.getLog(DateUtil.class);

    private DateUtil() {}

    /**
     * Unparseable input is logged, with its newlines escaped and capped at 1024 chars, and gives
     * 0, the same value as the epoch itself.
     */
    public static long parseDateFormatStr(String dateFormat, String dateStr) {
        try {
            return new SimpleDateFormat(dateFormat, Locale.US).parse(dateStr).getTime();
        } catch (ParseException e) {
            LOGGER.error("parse date string error, str = {}", EscapeUtil.escapeLineFeed(dateStr));
            return 0;
        }
    }

    /**
     * Formats in UTC regardless of the JVM zone, so pattern "HH" with 3600000 gives "01".
     */
    public static String formatUTCDateStr(String dateFormat, long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat(dateFormat, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(timestamp);
    }

    /**
     * Uses the JVM default time zone, so the same timestamp can print differently on hosts in
     * different zones.
     */
    public static String formatDefaultDateStr(String dateFormat, long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(timestamp);
    }
}
