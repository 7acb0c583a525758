/*
 * Exposes a GET health check at /campusrtlsproservice/v1/healthcheck that returns JSON. The method
 * passes the request context to an injected delegate and returns its result unchanged, so any
 * ServiceException it throws reaches the framework.
 */
package com.huawei.fabricinsight.campusrtlsproservice.service;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.Target;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.fabricinsight.campusrtlsproservice.delegate.CampusRTLSPROServiceHealthDelegate;
import com.huawei.fabricinsight.campusrtlsproservice.model.RestResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("com.huawei.fabricinsight.campusrtlsproservice.service.CampusRTLSPROServiceHealth")
@Path("/campusrtlsproservice/v1/healthcheck")
@Target("CampusRTLSPROServiceHealth")
public class CampusRTLSPROServiceHealth {
    /**
     * Set by Spring field injection after construction, so healthCheck needs a wired bean; in an
     * instance made with new it stays null.
     */
    @Autowired
    private CampusRTLSPROServiceHealthDelegate delegate;

    public CampusRTLSPROServiceHealth() {
    }

    @GET
    @Consumes({"application/json"})
    @Produces({"application/json"})
    public RestResponse healthCheck(HttpContext context) throws ServiceException {
        return this.delegate.healthCheck(context);
    }
}
