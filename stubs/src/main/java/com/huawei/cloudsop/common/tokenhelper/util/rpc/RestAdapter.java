// Stand-in for the platform's tokenhelper RestAdapter: hands each call on to the given REST client.
package com.huawei.cloudsop.common.tokenhelper.util.rpc;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.Restful;
import com.huawei.bsp.roa.util.restclient.RestfulAsyncCallback;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;

public class RestAdapter {
    private final Restful restful;

    public RestAdapter(Restful restful) {
        this.restful = restful;
    }

    public RestfulResponse get(String url, RestfulParametes params) throws ServiceException {
        return restful.get(url, params, null);
    }

    public RestfulResponse get(String url, RestfulParametes params, RestfulOptions options) throws ServiceException {
        return restful.get(url, params, options);
    }

    public RestfulResponse post(String url, RestfulParametes params, RestfulOptions options) throws ServiceException {
        return restful.post(url, params, options);
    }

    public RestfulResponse put(String url, RestfulParametes params, RestfulOptions options) throws ServiceException {
        return restful.put(url, params, options);
    }

    public RestfulResponse delete(String url, RestfulParametes params, RestfulOptions options) throws ServiceException {
        return restful.delete(url, params, options);
    }

    public void asyncGet(String url, RestfulParametes params, RestfulAsyncCallback callback) throws ServiceException {
        restful.asyncGet(url, params, null, callback);
    }

    public void asyncPost(String url, RestfulParametes params, RestfulAsyncCallback callback) throws ServiceException {
        restful.asyncPost(url, params, null, callback);
    }

    public void asyncPut(String url, RestfulParametes params, RestfulAsyncCallback callback) throws ServiceException {
        restful.asyncPut(url, params, null, callback);
    }

    public void asyncDelete(String url, RestfulParametes params, RestfulAsyncCallback callback)
            throws ServiceException {
        restful.asyncDelete(url, params, null, callback);
    }
}
