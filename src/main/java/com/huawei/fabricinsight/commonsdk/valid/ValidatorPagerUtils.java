/*
 * Validates paging input: the page number or offset must be at least a given minimum, and the page
 * length must be one of 10, 20, 50 or 100, with each failure throwing ServiceException carrying
 * the data-illegal code.
 */
package com.huawei.fabricinsight.commonsdk.valid;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.resource.ICConstant;

/**
 * ValidatorPagerUtils
 */
public final class ValidatorPagerUtils {
    private static final ICLog LOGGER = ICLogFactory.getLog(ValidatorPagerUtils.class);

    private ValidatorPagerUtils() {
    }

    /**
     * 校验分页查询条件的页数和页面长度
     *
     * @param curPageOrOffset 当前页码
     * @param minPage 页码最小值
     * @param pageLen 单页记录条数
     * @throws ServiceException 校验失败，抛出异常
     */
    public static void checkPager(int curPageOrOffset, int minPage, int pageLen)
            throws ServiceException {
        // The page is checked first, so when both are bad the page failure is the one logged; e.g.
        // checkPager(0, 1, 20) fails on the page and checkPager(1, 1, 25) fails on the length.
        checkCurrentPageField(curPageOrOffset, minPage);
        checkPagerLen(pageLen);
    }

    private static void checkCurrentPageField(int curPageOrOffset, int minNum)
            throws ServiceException {
        // The minimum is inclusive: curPageOrOffset equal to minNum passes.
        if (minNum > curPageOrOffset) {
            LOGGER.error("checkCurrentPageField failed and throws serviceException");
            throw new ServiceException("fabricinsight.common.exp.data.illegal", ICConstant.DATA_ILLEGAL_CODE);
        }
    }

    private static void checkPagerLen(int pageLength) throws ServiceException {
        // 每页显示条数白名单
        int[] pageLengthWhiteList = {10, 20, 50, 100};

        boolean  isContains = false;
        for (int element : pageLengthWhiteList) {
            if (element == pageLength) {
                isContains = true;
                break;
            }
        }

        if (!isContains) {
            LOGGER.error("checkPageLengthField failed and throws serviceException");
            throw new ServiceException("fabricinsight.common.exp.data.illegal", ICConstant.DATA_ILLEGAL_CODE);
        }
    }
}
