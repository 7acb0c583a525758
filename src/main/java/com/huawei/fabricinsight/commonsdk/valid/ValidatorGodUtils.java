/*
 * Validation checks that throw ServiceException with the data-illegal code: UTF-8 byte-length
 * limits on strings, a duplicate check on collections, and a loose IPv4 check over lists of
 * addresses. The length checks share getStringLen. checkIPs runs each address through the
 * part-count, dot-count and per-part range checks in that order. Nothing is kept between calls.
 */
package com.huawei.fabricinsight.commonsdk.valid;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.resource.ICConstant;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * ValidatorGodUtils
 */
public final class ValidatorGodUtils {
    private static final ICLog LOGGER = ICLogFactory.getLog(ValidatorGodUtils.class);

    private static final int NBR_3 = 3;

    private static final int NBR_4 = 4;

    private static final int NBR_255 = 255;

    private static final String DOT_ESCAPE = "\\.";

    private static final String ASTERISK = "*";

    private ValidatorGodUtils() {}

    /**
     * 校验字符串字节长度的最小值
     *
     * @param str 待校验字符串
     * @param minLen 校验长度最小值
     * @throws ServiceException exception
     */
    public static void checkBytesLenMin(String str, int minLen) throws ServiceException {
        if (getStringLen(str) < minLen) {
            LOGGER.error("checkLenMin failed.");
            throw new ServiceException("fabricinsight.common.exp.data.illegal", ICConstant.DATA_ILLEGAL_CODE);
        }
    }

    /**
     * 校验字符串字节长度的最大值
     *
     * @param str 待校验字符串
     * @param maxLen 校验长度最大值
     * @throws ServiceException ServiceException
     */
    public static void checkBytesLenMax(String str, int maxLen) throws ServiceException {
        if (getStringLen(str) > maxLen) {
            LOGGER.error("checkLenMax failed and throwed serviceException");
            throw new ServiceException("fabricinsight.common.exp.data.illegal", ICConstant.DATA_ILLEGAL_CODE);
        }
    }

    /**
     * 校验字符串长度的范围值
     *
     * @param str 待校验字符串
     * @param minLen 校验长度最小值
     * @param maxLen 校验长度最大值
     * @throws ServiceException ServiceException
     */
    public static void checkBytesLenRange(String str, int minLen, int maxLen) throws ServiceException {
        // Min is checked before max and the bounds are not compared with each other, so with
        // minLen greater than maxLen every string fails one of the two.
        checkBytesLenMin(str, minLen);
        checkBytesLenMax(str, maxLen);
    }

    /**
     * Counts UTF-8 bytes, not characters: "中a" gives 3 + 1 = 4. Null and empty both give 0, so any
     * minLen above 0 rejects them and any non-negative maxLen accepts them.
     */
    private static int getStringLen(String str) throws ServiceException {
        return StringUtils.isEmpty(str) ? 0 : str.getBytes(StandardCharsets.UTF_8).length;
    }

    /**
     * checkDuplicate
     *
     * @param col col
     * @throws ServiceException ServiceException
     */
    public static void checkDuplicate(Collection<?> col) throws ServiceException {
        if (!chkDuplicate(col)) {
            throw new ServiceException("fabricinsight.common.exp.data.illegal", ICConstant.DATA_ILLEGAL_CODE);
        }
    }

    private static boolean chkDuplicate(Collection<?> col) {
        // Empty and null collections and any Set count as free of duplicates without a scan.
        if (CollectionUtils.isEmpty(col) || (col instanceof Set)) {
            return Boolean.TRUE;
        }

        Set<String> objSet = new HashSet<>();
        // Elements are compared by String.valueOf, so Integer 1 and "1" count as duplicates, as do
        // null and "null".
        for (Object obj : col) {
            if (objSet.contains(String.valueOf(obj))) {
                return Boolean.FALSE;
            } else {
                objSet.add(String.valueOf(obj));
            }
        }
        return Boolean.TRUE;
    }

    /**
     * 校验ip地址
     *
     * @param ips ips 多个ip
     * @throws ServiceException 校验失败，抛出异常
     */
    public static void checkIPs(List<String> ips) throws ServiceException {
        // A null list throws NullPointerException rather than ServiceException; addresses are
        // checked in order and the first bad one stops the loop.
        for (String ip : ips) {
            checkIP(ip);
        }
    }

    private static void checkIP(String ip) throws ServiceException {
        if (StringUtils.isEmpty(ip) || StringUtils.isEmpty(ip.trim())) {
            LOGGER.error("checkIP failed and throws ServiceException.isEmpty");
            throw new ServiceException("fabricinsight.common.exp.data.illegal", ICConstant.DATA_ILLEGAL_CODE);
        }

        // split drops trailing empty parts, so "1.2.3.4." yields four parts and passes this test;
        // the dot count in checkIPDotNum then rejects it.
        List<String> ipUnits = Arrays.asList(ip.split(DOT_ESCAPE));
        if (ipUnits.size() > NBR_4) {
            LOGGER.error("checkIP failed and throws ServiceException.size");
            throw new ServiceException("fabricinsight.common.exp.data.illegal", ICConstant.DATA_ILLEGAL_CODE);
        }

        checkIPDotNum(ip);
        for (String unit : ipUnits) {
            try {
                // Empty parts and "*" are skipped, and fewer than four parts are allowed, so
                // "10.*" and "10.1" pass while "-1" is out of range. A part that does not parse,
                // such as "a1" or " 1", becomes the same ServiceException through the catch below.
                if (!StringUtils.isEmpty(unit)
                        && !unit.equals(ASTERISK)
                        && (Integer.parseInt(unit) < 0 || Integer.parseInt(unit) > NBR_255)) {
                    LOGGER.error("checkIP failed and throws ServiceException.unit");
                    throw new ServiceException("fabricinsight.common.exp.data.illegal", ICConstant.DATA_ILLEGAL_CODE);
                }
            } catch (NumberFormatException e) {
                LOGGER.error("checkIP failed and throws ServiceException.NumberFormat");
                throw new ServiceException("fabricinsight.common.exp.data.illegal", ICConstant.DATA_ILLEGAL_CODE);
            }
        }
    }

    /**
     * Counts every '.' in the raw string, so more than three dots fails even when split has
     * dropped trailing empty parts.
     */
    private static void checkIPDotNum(String ipStr) throws ServiceException {
        int count = 0;
        for (int index = 0; index < ipStr.length(); index++) {
            if (ipStr.charAt(index) == '.') {
                count++;
            }
        }
        if (count > NBR_3) {
            LOGGER.error("checkIP failed and throws ServiceException.checkIPDotNum");
            throw new ServiceException("fabricinsight.common.exp.data.illegal", ICConstant.DATA_ILLEGAL_CODE);
        }
    }
}
