package com.huawei.baize.base.string;

/**
 * String formatting helpers.
 */
public final class StringFormatUtils {
    private StringFormatUtils() {
    }

    /**
     * Formats a {@link String#format(String, Object...)} template with its parameters.
     *
     * @param template the template
     * @param params the parameters
     * @return the formatted text
     */
    public static String format(String template, Object... params) {
        return String.format(template, params);
    }
}
