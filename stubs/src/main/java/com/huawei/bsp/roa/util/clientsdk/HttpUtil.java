// Stand-in for the platform's REST client HttpUtil: turns a query parameter value into text.
package com.huawei.bsp.roa.util.clientsdk;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.stream.Collectors;

public final class HttpUtil {
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    private HttpUtil() {
    }

    public static String parameterToString(Object param) {
        if (param == null) {
            return "";
        }
        if (param instanceof Date) {
            return new SimpleDateFormat(DATE_FORMAT).format((Date) param);
        }
        if (param instanceof Collection) {
            return ((Collection<?>) param).stream().map(HttpUtil::parameterToString).collect(Collectors.joining(","));
        }
        return String.valueOf(param);
    }
}
