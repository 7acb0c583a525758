// Stand-in for the platform's TokenHelp: puts the service's own token (setting SERVICE_TOKEN) in the x-auth-token header.
package com.huawei.bsp.biz.rest;

import com.huawei.bsp.deploy.util.SystemUtil;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;

public final class TokenHelp {
    private TokenHelp() {
    }

    /**
     * Adds the x-auth-token header when the process has a SERVICE_TOKEN setting.
     */
    public static void setTokenInfo(RestfulParametes parametes) {
        String token = SystemUtil.getenv("SERVICE_TOKEN");
        if (token != null && !token.isEmpty()) {
            parametes.putHttpContextHeader("x-auth-token", token);
        }
    }
}
