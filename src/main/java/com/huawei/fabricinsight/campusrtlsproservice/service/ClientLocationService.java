/*
 * Maps three POST endpoints under /campusrtlsproservice/v1/clientlocation, namely /clients,
 * /lastlocation and /path, each taking and returning JSON. Every method hands the request context
 * and the raw body string to the injected delegate and returns what it gives back, so parsing,
 * querying and error handling all sit in the delegate.
 */
package com.huawei.fabricinsight.campusrtlsproservice.service;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.Target;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.fabricinsight.campusrtlsproservice.delegate.ClientLocationServiceDelegate;
import com.huawei.fabricinsight.campusrtlsproservice.model.ClientLastLocationResp;
import com.huawei.fabricinsight.campusrtlsproservice.model.ClientLocationResp;
import com.huawei.fabricinsight.campusrtlsproservice.model.ClientPathResp;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("com.huawei.fabricinsight.campusrtlsproservice.service.ClientLocationService")
@Path("/campusrtlsproservice/v1/clientlocation")
@Target("ClientLocationService")
public class ClientLocationService {
    /**
     * Injected by Spring; the endpoint methods assume it is set.
     */
    @Autowired
    private ClientLocationServiceDelegate delegate;

    public ClientLocationService() {
    }

    @POST
    @Path("/clients")
    @Consumes({"application/json"})
    @Produces({"application/json"})
    public ClientLocationResp queryClients(HttpContext context, @Valid String body) throws ServiceException {
        return this.delegate.queryClients(context, body);
    }

    @POST
    @Path("/lastlocation")
    @Consumes({"application/json"})
    @Produces({"application/json"})
    public ClientLastLocationResp queryClientLastLocation(HttpContext context, @Valid String body) throws ServiceException {
        return this.delegate.queryClientLastLocation(context, body);
    }

    /**
     * Follows the same pattern as the other two, with the result typed as ClientPathResp so that
     * each key maps to a list of positions.
     */
    @POST
    @Path("/path")
    @Consumes({"application/json"})
    @Produces({"application/json"})
    public ClientPathResp queryClientPath(HttpContext context, @Valid String body) throws ServiceException {
        return this.delegate.queryClientPath(context, body);
    }
}
