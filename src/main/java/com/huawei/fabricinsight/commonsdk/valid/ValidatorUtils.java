package com.huawei.fabricinsight.commonsdk.valid;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.resource.ICConstant;

import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public final class ValidatorUtils {
    private static final ICLog LOGGER = ICLogFactory.getLog(ValidatorUtils.class);

    private ValidatorUtils() {
    }

    public static void checkRequired(Object object) throws ServiceException {
        if (object == null) {
            LOGGER.error("checkRequired failed and throwed serviceException");
            throw new ServiceException("fabricinsight.common.exp.data.illegal",
                    ICConstant.DATA_ILLEGAL_CODE);
        }
        if (object instanceof Collection<?>) {
            if (CollectionUtils.sizeIsEmpty(object)) {
                LOGGER.error("checkRequired failed and throwd serviceException");
                throw new ServiceException("fabricinsight.common.exp.data.illegal",
                        ICConstant.DATA_ILLEGAL_CODE);
            }
        } else {
            // Any non-Collection is judged by its String.valueOf text. Maps and arrays take this
            // branch, so only an empty string fails here.
            if (StringUtils.isEmpty(String.valueOf(object))) {
                LOGGER.error("checkRequired failed and throwd serviceException");
                throw new ServiceException("fabricinsight.common.exp.data.illegal",
                        ICConstant.DATA_ILLEGAL_CODE);
            }
        }
    }

    /**
     * Exception will be thrown if the length of the string parameter is less than
     * minLen
     *
     * @param str    the String object to be checked
     * @param minLen Minimum allowed length
     */
    public static void checkLenMin(String str, int minLen) throws ServiceException {
        // A null string counts as length 0. It passes when minLen is 0 or less, and it always
        // passes checkLenMax.
        int len = StringUtils.isEmpty(str) ? 0 : str.length();
        if (len < minLen) {
            LOGGER.error("checkLenMin failed.");
            throw new ServiceException("fabricinsight.common.exp.data.illegal",
                    ICConstant.DATA_ILLEGAL_CODE);
        }
    }

    /**
     * Exception will be thrown if the length of the string parameter is greater
     * than maxLen
     *
     * @param str    the String object to be checked
     * @param maxLen Maximum allowed length
     */
    public static void checkLenMax(String str, int maxLen) throws ServiceException {
        int len = StringUtils.isEmpty(str) ? 0 : str.length();
        if (len > maxLen) {
            LOGGER.error("checkLenMax failed and throwed serviceException");
            throw new ServiceException("fabricinsight.common.exp.data.illegal",
                    ICConstant.DATA_ILLEGAL_CODE);
        }
    }

    public static void checkListLenRange(List<String> strings, int minLen, int maxLen) throws ServiceException {
        // An empty list passes. A null list throws NullPointerException.
        for (String str : strings) {
            checkLenRange(str, minLen, maxLen);
        }
    }

    /**
     * If minLen exceeds maxLen, every string fails.
     */
    public static void checkLenRange(String str, int minLen, int maxLen) throws ServiceException {
        checkLenMin(str, minLen);
        checkLenMax(str, maxLen);
    }

    public static void checkRegex(String str, final String regexStr) throws ServiceException {
        // A null or empty str always fails, even when the pattern would accept the empty string.
        if (StringUtils.isEmpty(str) || StringUtils.isEmpty(regexStr)) {
            throw new ServiceException("fabricinsight.common.exp.data.illegal", ICConstant.DATA_ILLEGAL_CODE);
        }
        Pattern namePattern = Pattern.compile(regexStr);
        // The pattern runs against str itself, the text the caller goes on to use, so fullwidth or
        // other compatibility characters fail unless the pattern allows them.
        Matcher nameMatcher = namePattern.matcher(str);
        if (!nameMatcher.matches()) {
            LOGGER.error("checkRegex failed and throwed serviceException");
            throw new ServiceException("fabricinsight.common.exp.data.illegal",
                    ICConstant.DATA_ILLEGAL_CODE);
        }
    }
}
