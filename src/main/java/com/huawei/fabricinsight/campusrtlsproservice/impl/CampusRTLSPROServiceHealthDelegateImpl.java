/*
 * Answers the health-check request by returning a freshly built RestResponse; it reads nothing
 * from the HttpContext and calls no other service.
 */
package com.huawei.fabricinsight.campusrtlsproservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.fabricinsight.campusrtlsproservice.delegate.CampusRTLSPROServiceHealthDelegate;
import com.huawei.fabricinsight.campusrtlsproservice.model.RestResponse;

import org.springframework.stereotype.Component;

/**
 * CampusRTLSPROServiceHealthDelegateImpl returns CampusRTLSPROService
 * Health status.
 */

@Component
public class CampusRTLSPROServiceHealthDelegateImpl implements
        CampusRTLSPROServiceHealthDelegate {
    @Override
    public RestResponse healthCheck(HttpContext httpContext)
            throws ServiceException {
        // No fields are set here, so the caller gets whatever RestResponse holds by default.
        return new RestResponse();
    }
}
