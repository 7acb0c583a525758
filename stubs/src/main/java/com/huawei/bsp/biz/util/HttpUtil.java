// Stand-in for the platform's biz HttpUtil: the user name carried in the request's sign-in token.
package com.huawei.bsp.biz.util;

import com.huawei.cloudsop.common.tokenhelper.exception.AuthServiceException;
import com.huawei.cloudsop.common.tokenhelper.token.CommonTokenManager;

import javax.servlet.http.HttpServletRequest;

public final class HttpUtil {
    private HttpUtil() {
    }

    /**
     * @return the token's user name, or null when the request has no readable token
     */
    public static String getUserName(HttpServletRequest request) {
        try {
            return CommonTokenManager.getInstanse().parserOMToken(request).getUserName();
        } catch (AuthServiceException e) {
            return null;
        }
    }
}
