/*
 * Picks the UI locale from request cookies: "fabricLocale" takes precedence over "locale", and
 * "en_US" is used when neither is present or the array is null or empty.
 */
package com.huawei.fabricinsight.commonsdk.util;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.Cookie;

import org.apache.commons.lang3.ArrayUtils;

public final class CookieUtil {
    private CookieUtil() {}

    public static String getLocale(Cookie[] cookies) {
        if (ArrayUtils.isEmpty(cookies)) {
            return "en_US";
        }
        // When a cookie name repeats, the merge function keeps the first occurrence, so toMap does
        // not throw on duplicates.
        Map<String, String> localeMap = Arrays.stream(cookies)
                .filter(co -> "fabricLocale".equals(co.getName()) || "locale".equals(co.getName()))
                .collect(Collectors.toMap(Cookie::getName, Cookie::getValue, (first, second) -> first));
        return localeMap.getOrDefault("fabricLocale", localeMap.getOrDefault("locale", "en_US"));
    }
}
