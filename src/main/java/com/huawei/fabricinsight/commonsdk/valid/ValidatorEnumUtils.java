/*
 * Checks that request field values fall within an allowed set, throwing ServiceException with the
 * data-illegal code on the first value outside it. Object values are compared by their
 * String.valueOf text, and collections element by element; int values have their own array-based
 * check.
 */
package com.huawei.fabricinsight.commonsdk.valid;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.resource.ICConstant;

import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * ValidatorEnumUtils
 */
public final class ValidatorEnumUtils {
    private static final ICLog LOGGER = ICLogFactory.getLog(ValidatorEnumUtils.class);

    private ValidatorEnumUtils() {
    }

    /**
     * 校验报文字段枚举
     *
     * @param val 校验值
     * @param enumRange 枚举范围
     * @throws ServiceException serviceException
     */
    public static void checkEnum(Object val, String[] enumRange) throws ServiceException {
        checkEnum(val, Arrays.asList(enumRange));
    }

    /**
     * 校验报文字段枚举
     *
     * @param val 校验值
     * @param enumRange 枚举范围
     * @throws ServiceException serviceException
     */
    public static void checkEnum(Object val, Collection<String> enumRange) throws ServiceException {
        if (val == null) {
            return;
        }

        // A collection is checked element by element; any other object is compared by its text, so
        // Integer 5 matches the range entry "5".
        if (val instanceof Collection) {
            Collection<String> col = (Collection<String>) val;
            checkEnumCol(col, enumRange);
        } else {
            checkEnumStr(String.valueOf(val), enumRange);
        }
    }

    /**
     * 校验报文字段枚举
     *
     * @param val 校验值
     * @param enumRange 枚举范围
     * @throws ServiceException 校验失败，抛出异常 serviceException
     */
    public static void checkEnum(int val, int[] enumRange) throws ServiceException {

        // Unlike the string checks, an empty enumRange allows nothing here, so every value throws;
        // e.g. val 3 with range {1, 2} throws.
        for (int enumInt : enumRange) {
            if (val == enumInt) {
                return;
            }
        }
        LOGGER.error("checkEnum failed and throws ServiceException.");
        throw new ServiceException("fabricinsight.common.exp.data.illegal", ICConstant.DATA_ILLEGAL_CODE);
    }

    private static void checkEnumStr(String val, Collection<String> enumRange) throws ServiceException {
        // Empty values pass, and an empty or null range allows any value, so only a non-empty
        // value missing from a non-empty range fails.
        if (StringUtils.isEmpty(val)) {
            return;
        }

        if (CollectionUtils.isEmpty(enumRange)) {
            return;
        }

        if (!enumRange.contains(val)) {
            LOGGER.error("checkEnum failed and throws ServiceException.");
            throw new ServiceException("fabricinsight.common.exp.data.illegal", ICConstant.DATA_ILLEGAL_CODE);
        }
    }

    private static void checkEnumCol(Collection<String> col, Collection<String> enumRange) throws ServiceException {
        // An empty collection passes; otherwise the first element outside the range stops the loop
        // with the exception.
        if (CollectionUtils.isEmpty(col)) {
            return;
        }

        for (String val : col) {
            checkEnumStr(val, enumRange);
        }
    }
}
