/*
 * Sends a REST call described by a RequestParametes (method, url, options, callback) plus
 * RestfulParametes through the client from RestfulFactory.getRestInstance(), picking the client
 * method from the RestfulType. asyncSend does not throw a ServiceException to its caller. An
 * unsupported method, or a ServiceException raised while issuing the call, is handed to the
 * request's RestfulAsyncCallback through handleExcepion. syncSend returns the RestfulResponse
 * directly without checking its status, and throws a ServiceException for an unsupported method.
 */
package com.huawei.baize.web.https.bsp;

import com.huawei.baize.web.https.bsp.bean.RequestParametes;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulFactory;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RestfulSendUtils {

    private RestfulSendUtils() {
    }

    private static final Logger log = LoggerFactory.getLogger(RestfulSendUtils.class);

    /**
     * Async rest request, failures are passed to the request's async callback
     */
    public static void asyncSend(RestfulParametes restfulParametes, RequestParametes requestParametes) {
        // Only ServiceException is caught here; any other exception reaches the caller.
        try {
            log.debug("async rest info, [url={}, method={}]", requestParametes.getUrl(), requestParametes.getMethod());
            // Every case passes the same url, parameters, options and callback and differs only in
            // the verb. The result arrives later through the callback, not as a return value.
            switch (requestParametes.getMethod()) {
                case GET:
                    RestfulFactory.getRestInstance().asyncGet(requestParametes.getUrl(), restfulParametes, requestParametes.getRestfulOptions(), requestParametes.getRestfulAsyncCallback());
                    break;
                case PUT:
                    RestfulFactory.getRestInstance().asyncPut(requestParametes.getUrl(), restfulParametes, requestParametes.getRestfulOptions(), requestParametes.getRestfulAsyncCallback());
                    break;
                case POST:
                    RestfulFactory.getRestInstance().asyncPost(requestParametes.getUrl(), restfulParametes, requestParametes.getRestfulOptions(), requestParametes.getRestfulAsyncCallback());
                    break;
                case PATCH:
                    RestfulFactory.getRestInstance().asyncPatch(requestParametes.getUrl(), restfulParametes, requestParametes.getRestfulOptions(), requestParametes.getRestfulAsyncCallback());
                    break;
                case DELETE:
                    RestfulFactory.getRestInstance().asyncDelete(requestParametes.getUrl(), restfulParametes, requestParametes.getRestfulOptions(), requestParametes.getRestfulAsyncCallback());
                    break;
                // A RestfulType value without a case is reported through the callback rather than
                // thrown. Unsupported methods and failed sends thus reach the caller the same way.
                default:
                    requestParametes.getRestfulAsyncCallback().handleExcepion(new ServiceException("Method invalid or not support."));
                    break;
            }
        } catch (ServiceException e) {
            // Only url and method are logged; the exception itself goes on to the callback.
            log.error("asyn rest failed.[url={}, method={}]", requestParametes.getUrl(), requestParametes.getMethod());
            requestParametes.getRestfulAsyncCallback().handleExcepion(e);
        }
    }

    
    /**
     * sync rest request
     * @return the response of the request
     * @throws ServiceException if the method is not supported or the request fails
     */
    public static RestfulResponse syncSend(RestfulParametes restfulParametes, RequestParametes requestParametes) throws ServiceException {
        RestfulResponse restResp = null;
        // Each verb maps to the client's synchronous method of the same name. The response is
        // returned as is, whatever its status.
        switch (requestParametes.getMethod()) {
            case GET:
                restResp = RestfulFactory.getRestInstance().get(requestParametes.getUrl(), restfulParametes, requestParametes.getRestfulOptions());
                break;
            case PUT:
                restResp = RestfulFactory.getRestInstance().put(requestParametes.getUrl(), restfulParametes, requestParametes.getRestfulOptions());
                break;
            case POST:
                restResp = RestfulFactory.getRestInstance().post(requestParametes.getUrl(), restfulParametes, requestParametes.getRestfulOptions());
                break;
            case PATCH:
                restResp = RestfulFactory.getRestInstance().patch(requestParametes.getUrl(), restfulParametes, requestParametes.getRestfulOptions());
                break;
            case DELETE:
                restResp = RestfulFactory.getRestInstance().delete(requestParametes.getUrl(), restfulParametes, requestParametes.getRestfulOptions());
                break;
            default:
                // Unlike asyncSend, this throws an unsupported method to the caller.
                throw new ServiceException("Method invalid.");
        }

        return restResp;
    }

}
