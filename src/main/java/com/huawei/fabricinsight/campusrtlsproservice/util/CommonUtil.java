/*
 * Checks whether the caller of an HTTP request holds the client-filter edit permission, delegating
 * to AuthUtil with the fixed permission name.
 */
package com.huawei.fabricinsight.campusrtlsproservice.util;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.fabricinsight.commonsdk.util.AuthUtil;

public final class CommonUtil {

    public static final String CLIENT_FILTER_EDIT = "CampusClientFilter.edit";

    private CommonUtil() {

    }

    public static boolean checkFilterPrivilege(HttpContext context) {
        return AuthUtil.checkPermmition(context, CLIENT_FILTER_EDIT);
    }
}
