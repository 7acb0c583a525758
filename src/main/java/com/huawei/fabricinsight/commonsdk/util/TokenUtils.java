/*
 * Extracts the user ID from the OM token carried by an HTTP request through CommonTokenManager,
 * returning null instead of failing when no ID can be had.
 */
package com.huawei.fabricinsight.commonsdk.util;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.common.tokenhelper.exception.AuthServiceException;
import com.huawei.cloudsop.common.tokenhelper.token.CommonTokenManager;
import com.huawei.cloudsop.common.tokenhelper.token.OMToken;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;

import java.util.Objects;

/**
 * TokenUtils
 */
public final class TokenUtils {

    private static final ICLog LOGGER = ICLogFactory.getLog(TokenUtils.class);

    private TokenUtils() {
    }

    /**
     * get Users Info
     *
     * @param context http context
     * @return user id
     */
    public static String getUserId(HttpContext context) {

        if (Objects.isNull(context)) {
            return null;
        }

        OMToken omToken;
        // Null comes back in three cases: no context, no parsed token, or an AuthServiceException,
        // which is logged without its detail.
        try {
            omToken = CommonTokenManager.getInstanse().parserOMToken(context.getHttpServletRequest());
            return Objects.isNull(omToken) ? null : omToken.getUserID();
        } catch (AuthServiceException e) {
            LOGGER.error("getUserId failed.");
            return null;
        }
    }
}
