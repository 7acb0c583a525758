package com.huawei.baize.base.string;

import java.util.HexFormat;

/**
 * Conversion between byte arrays and lower-case hex text.
 */
public final class StringConvertUtils {
    private StringConvertUtils() {
    }

    /**
     * Writes bytes as lower-case hex, two digits a byte.
     *
     * @param bytes the bytes
     * @return the hex text
     */
    public static String byteArrToHexStr(byte[] bytes) {
        return HexFormat.of().formatHex(bytes);
    }

    /**
     * Reads hex text (either case) back into bytes.
     *
     * @param hexStr the hex text
     * @return the bytes
     * @throws IllegalArgumentException if the text has an odd length or a non-hex digit
     */
    public static byte[] hexStrToByteArr(String hexStr) {
        return HexFormat.of().parseHex(hexStr);
    }
}
