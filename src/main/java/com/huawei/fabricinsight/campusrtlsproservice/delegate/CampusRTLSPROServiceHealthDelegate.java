/*
 * Declares the one call that the health-check endpoint forwards to, returning a RestResponse or
 * throwing ServiceException.
 */
package com.huawei.fabricinsight.campusrtlsproservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.fabricinsight.campusrtlsproservice.model.RestResponse;

public interface CampusRTLSPROServiceHealthDelegate {
    public RestResponse healthCheck(HttpContext context) throws ServiceException;
}
