package com.huawei.fabricinsight.commonsdk.valid;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * ValidUtil
 */
public final class ValidUtil {

    /**
     * All patterns are compiled once at class load and anchored, so the whole string must match.
     */
    private static final String NUMLETTER = "^[A-Za-z0-9]+$";

    private static final Pattern NUMLETTER_PATTERN = Pattern.compile(NUMLETTER);

    private static final String NUMLETTERUNDERLINE = "^[A-Za-z0-9_]+$";

    private static final Pattern NUMLETTERUNDERLINE_PATTERN = Pattern.compile(NUMLETTERUNDERLINE);

    /**
     * Used with find(), so a single listed character anywhere is enough to fail.
     */
    private static final String INVALID_STR = "[#%&'+/;<=>?\"\\\\]+";

    private static final Pattern INVALID_STR_PATTERN = Pattern.compile(INVALID_STR);

    /**
     * Accepts "aa-bb-cc-dd-ee-ff" or "aabb-ccdd-eeff" only; colons are not accepted. No anchors
     * are needed because Pattern.matches requires a full match.
     */
    private static final String MAC_REG_STR = "(((\\d|[a-f]|[A-F]){2}-){5}(\\d|[a-f]|[A-F]){2})"
            + "|(((\\d|[a-f]|[A-F]){4}-){2}(\\d|[a-f]|[A-F]){4})";

    private static final String IP_SINGLE = "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9][0-9]|[0-9])\\.){3}"
            + "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9][0-9]|[0-9])$";

    private static final Pattern IP_SINGLE_PATTERN = Pattern.compile(IP_SINGLE);

    private static final int EIGHT = 8;

    private static final int FOUR = 4;

    private static final int TWELVE = 12;

    private ValidUtil() {}

    /**
     * 只允许字母和数字
     *
     * @param str str
     * @return boolean
     */
    public static boolean isNumLetter(String str) {
        // The plus quantifier makes an empty string fail.
        return NUMLETTER_PATTERN.matcher(str).matches();
    }

    /**
     * 只允许字母,数字,下划线
     *
     * @param str str
     * @return boolean
     */
    public static boolean isNumLetterUnderline(String str) {
        return NUMLETTERUNDERLINE_PATTERN.matcher(str).matches();
    }

    /**
     * 名称，描述中不支持#、%、&、'、+、/、;、<、=、>、?、"、\
     *
     * @param validStrParam str
     * @return boolean
     */
    public static boolean containsInvalidCharacter(String validStrParam) {
        if (StringUtils.isEmpty(validStrParam)) {
            return false;
        }
        // NFKC folds full-width forms to ASCII before matching, so a full-width "＃" is caught as
        // "#".
        String normalString = Normalizer.normalize(validStrParam, Normalizer.Form.NFKC);
        Matcher matcher = INVALID_STR_PATTERN.matcher(normalString);
        return matcher.find();
    }

    /**
     * UUID
     *
     * @param str str
     * @return boolean
     */
    public static boolean isUUID(String str) {
        // Expected group lengths 8-4-4-4-12, for a 36-character string.
        List<Integer> lengths = new ArrayList<>();
        lengths.add(EIGHT);
        lengths.add(FOUR);
        lengths.add(FOUR);
        lengths.add(FOUR);
        lengths.add(TWELVE);
        try {
            String[] groups = str.split("-");
            if (groups.length != lengths.size()) {
                return false;
            }

            // 校验每段的长度，并且每段须为十六进制数
            for (int i = 0; i < lengths.size(); i++) {
                int length = lengths.get(i);
                if (length != groups[i].length()) {
                    return false;
                } else {
                    // Used only as a hex check. NumberFormatException is an
                    // IllegalArgumentException and is caught below. Twelve hex digits always fit
                    // in a long.
                    Long.decode("0x" + groups[i]);
                }
            }
        } catch (IllegalArgumentException e) {
            return false;
        }
        return true;
    }

    /**
     * mac
     *
     * @param mac mac
     * @return boolean
     */
    public static boolean isMac(String mac) {
        if (StringUtils.isEmpty(mac)) {
            return false;
        }
        String checkMac = Normalizer.normalize(mac, Normalizer.Form.NFKC);
        return Pattern.matches(MAC_REG_STR, checkMac);
    }

    /**
     * ipv4
     *
     * @param ip ip
     * @return boolean
     */
    public static boolean isIpv4(String ip) {
        if (StringUtils.isEmpty(ip) || ip.startsWith("0.0.0.0")) {
            return false;
        }
        return IP_SINGLE_PATTERN.matcher(ip).matches();
    }

    /**
     * ipv4 port
     *
     * @param str str
     * @return boolean
     */
    public static boolean isIpv4Port(String str) {
        try {
            int num = Integer.parseInt(str);
            // Port 0 is rejected. parseInt also accepts a leading "+", so "+80" passes.
            return num >= 1 && num <= 65535;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 整数是否在范围内
     *
     * @param str str
     * @param min min
     * @param max max
     * @return boolean
     */
    public static boolean isInLimitForIntger(String str, int min, int max) {
        if (!isIntegerNumber(str)) {
            return false;
        }

        // Already validated above, so this parse cannot throw.
        int value = Integer.parseInt(str);
        return min <= value && value <= max;
    }

    /**
     * 整数判断
     *
     * @param number number
     * @return boolean
     */
    public static boolean isIntegerNumber(String number) {
        try {
            Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return false;
        }

        return true;
    }

    /**
     * 长整数字是否在范围内
     *
     * @param str str
     * @param min min
     * @param max max
     * @return boolean
     */
    public static boolean isInLimitForLong(String str, long min, long max) {

        if (!isLongNumber(str)) {
            return false;
        }

        long value = Long.parseLong(str);
        return min <= value && value <= max;
    }

    /**
     * 长整数字判断
     *
     * @param number number
     * @return boolean
     */
    public static boolean isLongNumber(String number) {
        try {
            Long.parseLong(number);
        } catch (NumberFormatException e) {
            return false;
        }

        return true;
    }

    /**
     * isDoubleNumber
     *
     * @param str str
     * @return boolean
     */
    public static boolean isDoubleNumber(String str) {
        try {
            Double.parseDouble(str);
        } catch (NumberFormatException e) {
            return false;
        }

        return true;
    }

    /**
     * 字符串长度是否最大
     *
     * @param str str
     * @param maxLen maxLen
     * @return boolean
     */
    public static boolean isStrMaxLength(String str, int maxLen) {
        int strLen = 0;
        // Null and empty count as length 0, so they pass for any non-negative maxLen.
        if (!StringUtils.isEmpty(str)) {
            strLen = str.length();
        }

        return strLen <= maxLen;
    }

    /**
     * 字符串长度是否在范围内
     *
     * @param targetStr targetStr
     * @param minLength minLength
     * @param maxLength maxLength
     * @return boolean
     */
    public static boolean isStrInLength(String targetStr, int minLength, int maxLength) {
        // Unlike isStrMaxLength, null is rejected here, as are negative or inverted bounds.
        if (targetStr == null || minLength < 0 || maxLength < 0 || minLength > maxLength) {
            return false;
        }

        int length = targetStr.length();
        return length >= minLength && length <= maxLength;
    }

    /**
     * 正则表达式判断
     *
     * @param str str
     * @param regexStr regexStr
     * @return boolean
     */
    public static boolean checkRegex(String str, String regexStr) {
        // An empty input or an empty regex counts as a pass.
        if (StringUtils.isEmpty(str) || StringUtils.isEmpty(regexStr)) {
            return true;
        }

        // Compiled on every call. An invalid regex throws PatternSyntaxException to the caller.
        // It runs against str itself, the text the caller goes on to use.
        Pattern pattern = Pattern.compile(regexStr);
        Matcher nameMatcher = pattern.matcher(str);
        return nameMatcher.matches();
    }

    /**
     * isToken
     *
     * @param token token
     * @return boolean
     */
    public static boolean isToken(String token) {
        if (StringUtils.isEmpty(token)) {
            return false;
        } else {
            // Rejects raw CR/LF and their percent-encodings. The comparison is case-sensitive.
            return !token.contains("\n")
                    && !token.contains("\r")
                    && !token.contains("%0d")
                    && !token.contains("%0a");
        }
    }
}
