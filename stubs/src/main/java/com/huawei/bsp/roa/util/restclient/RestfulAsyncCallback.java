// Stand-in for the platform's RestfulAsyncCallback: receives the reply or the failure of an async REST call.
package com.huawei.bsp.roa.util.restclient;

import com.huawei.bsp.remoteservice.exception.ServiceException;

public interface RestfulAsyncCallback {
    void callback(RestfulResponse response);

    void handleExcepion(ServiceException e);
}
