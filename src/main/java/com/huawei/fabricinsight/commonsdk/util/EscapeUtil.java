/*
 * Cleans strings before they reach logs, URLs and SQL LIKE clauses. escapeLineFeed caps length and
 * makes line breaks visible. spliceUrl fills "{}" placeholders only with checked parameters and
 * passes its result through escapeLineFeed. escapeLikeCharInSQL escapes the wildcard characters.
 */
package com.huawei.fabricinsight.commonsdk.util;

import java.text.Normalizer;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public final class EscapeUtil {

    private static final int MAX_LOG_LEN = 1024;

    private static final String URL_PARAM_CHARS = "^[A-Za-z0-9_&-]+$";

    private EscapeUtil() {
    }

    /**
     * 转义换行符
     */
    public static String escapeLineFeed(String string) {
        if (StringUtils.isEmpty(string)) {
            return string;
        }
        // Truncates to 1024 chars before NFKC normalization, then writes CR and LF as the literal
        // text "\r" and "\n", so one input cannot forge extra log lines.
        String normalized = string.length() > MAX_LOG_LEN ? string.substring(0, MAX_LOG_LEN) : string;
        normalized = Normalizer.normalize(normalized, Normalizer.Form.NFKC);
        return normalized.replace("\r", "\\r").replace("\n", "\\n");
    }

    /**
     * 拼接URL
     */
    public static String spliceUrl(String string, String... strs) {
        if (StringUtils.isEmpty(string) || Objects.isNull(strs)) {
            return null;
        }
        String sign = "{}";
        StringBuilder sb = new StringBuilder();
        int idx = 0;
        // Each argument fills the next "{}" in order, so "/a/{}/b/{}" with "x" and "y" gives
        // "/a/x/b/y". An argument that fails isUrlParamChars, or has no placeholder left for it,
        // gives null.
        for (String str : strs) {
            if (!isUrlParamChars(str)) {
                return null;
            }

            int index = string.indexOf(sign, idx);
            if (index < 0) {
                return null;
            }

            sb.append(string, idx, index).append(str);
            idx = index + sign.length();
        }
        // A placeholder left unfilled after all arguments also gives null.
        if (string.indexOf(sign, idx) > 0) {
            return null;
        }
        sb.append(string.substring(idx));
        return escapeLineFeed(sb.toString());
    }

    /**
     * 校验和URL拼接的参数内容
     */
    private static boolean isUrlParamChars(String str) {
        if (StringUtils.isEmpty(str)) {
            return true;
        }
        // Rejects ".." outright. Each remaining dot-separated segment, after NFKC, may hold only
        // letters, digits, '_', '&' or '-', so "v1.2" passes and "a/b" fails; an empty or null
        // argument counts as valid.
        if (str.indexOf("..") >= 0) {
            return false;
        }
        String[] substrs = str.split("\\.");

        for (String substr : substrs) {
            if (StringUtils.isEmpty(substr)) {
                continue;
            }
            Matcher nameMatcher = Pattern.compile(URL_PARAM_CHARS).matcher(Normalizer.normalize(substr, Normalizer.Form.NFKC));
            if (!nameMatcher.matches()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 转义SQL中通配符
     */
    public static String escapeLikeCharInSQL(String string) {
        // Backslashes are doubled first, so the backslashes added before '_' and '%' are not
        // doubled again; " a_b% " becomes "a\_b\%" after trimming.
        return StringUtils.isEmpty(string) ? string : string.trim().replaceAll("\\\\", "\\\\\\\\").replaceAll("[_]",
                "\\\\_").replaceAll("[%]", "\\\\%");
    }
}
