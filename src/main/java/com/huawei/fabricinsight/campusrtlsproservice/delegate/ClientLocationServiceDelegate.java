/*
 * Declares the three client-location queries that the REST endpoints forward to; each takes the
 * request context and the raw JSON body string and returns its own response type.
 */
package com.huawei.fabricinsight.campusrtlsproservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.fabricinsight.campusrtlsproservice.model.ClientLastLocationResp;
import com.huawei.fabricinsight.campusrtlsproservice.model.ClientLocationResp;
import com.huawei.fabricinsight.campusrtlsproservice.model.ClientPathResp;

public interface ClientLocationServiceDelegate {
    /**
     * The body arrives unparsed, so reading and checking it is up to the implementation.
     */
    public ClientLocationResp queryClients(HttpContext context, String body) throws ServiceException;

    public ClientLastLocationResp queryClientLastLocation(HttpContext context, String body) throws ServiceException;

    public ClientPathResp queryClientPath(HttpContext context, String body) throws ServiceException;
}
