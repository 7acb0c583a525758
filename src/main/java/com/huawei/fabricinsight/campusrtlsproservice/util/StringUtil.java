/*
 * Null-safe string helpers that mask MAC addresses and user names for display.
 */
package com.huawei.fabricinsight.campusrtlsproservice.util;

public final class StringUtil {

    private StringUtil() {

    }

    public static boolean isStringEmpty(final String str) {
        return null == str || str.isEmpty();
    }

    public static String hideMac(final String mac) {
        if (!CheckUtil.checkMacValid(mac)) {
            return "";
        }
        // Keeps all but the last five characters, so "aa-bb-cc-dd-ee-ff" becomes
        // "aa-bb-cc-dd-**-**"; invalid input gives "".
        return mac.substring(0, mac.length() - 5) + "**-**";
    }

    public static String hideUserName(final String userName) {
        if (isStringEmpty(userName)) {
            return userName;
        }

        int len = userName.length();
        // Keeps the first and last characters, so "alice" becomes "a***e"; names of one or two
        // characters become the first character plus "*", so "ab" gives "a*".
        if (len > 2) {
            StringBuilder repeatStar = new StringBuilder();
            for (int i = 0; i < len - 2; i++) {

                repeatStar.append('*');

            }
            return userName.charAt(0)
                + repeatStar.toString()
                + userName.charAt(len - 1);
        } else {
            return userName.charAt(0) + "*";
        }
    }
}
