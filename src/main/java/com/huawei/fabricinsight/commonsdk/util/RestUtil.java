/*
 * Sends synchronous and asynchronous REST requests through a RestAdapter wrapped around
 * RestfulFactory's client, one adapter per call. Each synchronous verb passes its adapter method
 * as an IRequestFunction to one of two shared paths: the plain one returns any non-null response,
 * and the checked one also returns null unless the status is 200, 201 or 202. Before sending,
 * handleParams adds a JSON Content-Type when the caller set none. ServiceException is caught and
 * logged with a line-feed-escaped URL; async methods return nothing and their results go to the
 * callback.
 */
package com.huawei.fabricinsight.commonsdk.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulAsyncCallback;
import com.huawei.bsp.roa.util.restclient.RestfulFactory;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;

import java.util.Objects;

/**
 * restful util
 */
public final class RestUtil {

    private static final ICLog LOGGER = ICLogFactory.getLog(RestUtil.class);

    /**
     * These three codes are the only ones isOK accepts; any other status, 204 included, counts as
     * failure.
     */
    private static final int HTTP_STATUS_OK = 200;

    private static final int SC_CREATED = 201;

    private static final int HTTP_STATUS_ACCEPTED = 202;

    private RestUtil() {
    }

    /**
     * Get the response to the url
     * @param action
     * @param url
     * @param restParam
     * @param options
     * @return
     */
    private static RestfulResponse requestWithChechResp(
            IRequestFunction<String, RestfulParametes, RestfulResponse, RestfulOptions> action, String url,
            RestfulParametes restParam, RestfulOptions options) {
        // Null response, ServiceException and non-accepted status all collapse to null; only the
        // log line tells them apart.
        RestfulResponse resp = requestWithoutChechResp(action, url, restParam, options);
        if (!isOK(resp)) {
            // 0 stands in for the status in the log when there was no response at all.
            int status = Objects.isNull(resp) ? 0 : resp.getStatus();
            LOGGER.error("RestFulUtils##request: Failed to get response, url = {}, status = {}",
                    EscapeUtil.escapeLineFeed(url), status);
            return null;
        }
        return resp;
    }

    private static RestfulResponse requestWithoutChechResp(
            IRequestFunction<String, RestfulParametes, RestfulResponse, RestfulOptions> action, String url,
            RestfulParametes restParam, RestfulOptions options) {
        // Any non-null response is returned whatever its status; the ServiceException itself is
        // not logged, only the URL, and runtime exceptions propagate.
        RestfulResponse resp;
        try {
            resp = action.apply(url, restParam, options);
            if (!Objects.isNull(resp)) {
                return resp;
            }
            LOGGER.error("RestFulUtils##request: The response is null, url = {}", EscapeUtil
                    .escapeLineFeed(url));
            return null;
        }
        catch (ServiceException e) {
            LOGGER.error("RestFulUtils##request: ServiceException occured, url = {}",
                    EscapeUtil.escapeLineFeed(url));
        }
        return null;
    }

    public static RestfulResponse post(RestfulParametes parameters, String url) {
        // The method reference picks the HTTP verb; null options are handed to the adapter as is.
        RestAdapter restAdapter = new RestAdapter(RestfulFactory.getRestInstance());
        return requestWithChechResp(restAdapter::post, url, handleParams(parameters), null);
    }

    public static RestfulResponse post(RestfulParametes parameters, String url, RestfulOptions options) {
        RestAdapter restAdapter = new RestAdapter(RestfulFactory.getRestInstance());
        return requestWithChechResp(restAdapter::post, url, handleParams(parameters), options);
    }

    /**
     * The WithoutChechResp variants let callers read error responses, such as a 404 body, instead
     * of getting null.
     */
    public static RestfulResponse postWithoutChechResp(RestfulParametes parameters, String url) {
        RestAdapter restAdapter = new RestAdapter(RestfulFactory.getRestInstance());
        return requestWithoutChechResp(restAdapter::post, url, handleParams(parameters), null);
    }

    public static RestfulResponse postWithoutChechResp(RestfulParametes parameters, String url,
            RestfulOptions options) {
        RestAdapter restAdapter = new RestAdapter(RestfulFactory.getRestInstance());
        return requestWithoutChechResp(restAdapter::post, url, handleParams(parameters), options);
    }

    public static RestfulResponse get(RestfulParametes parameters, String url) {
        RestAdapter restAdapter = new RestAdapter(RestfulFactory.getRestInstance());
        return requestWithChechResp(restAdapter::get, url, handleParams(parameters), null);
    }

    /**
     * The argument order differs from get(parameters, url): the URL comes first.
     */
    public static RestfulResponse get(String url, RestfulParametes parameters, RestfulOptions options) {
        RestAdapter restAdapter = new RestAdapter(RestfulFactory.getRestInstance());
        return requestWithChechResp(restAdapter::get, url, handleParams(parameters), options);
    }

    public static RestfulResponse getWithoutChechResp(RestfulParametes parameters, String url) {
        RestAdapter restAdapter = new RestAdapter(RestfulFactory.getRestInstance());
        return requestWithoutChechResp(restAdapter::get, url, handleParams(parameters), null);
    }

    public static RestfulResponse getWithoutChechResp(String url, RestfulParametes parameters, RestfulOptions options) {
        RestAdapter restAdapter = new RestAdapter(RestfulFactory.getRestInstance());
        return requestWithoutChechResp(restAdapter::get, url, handleParams(parameters), options);
    }

    public static void asyncGet(RestfulParametes parameters, String url, RestfulAsyncCallback callback) {
        RestAdapter restAdapter = new RestAdapter(RestfulFactory.getRestInstance());
        try {
            // Only a failure to submit is caught here; the outcome of the request reaches the
            // callback.
            restAdapter.asyncGet(url, handleParams(parameters), callback);
        }
        catch (ServiceException e) {
            LOGGER.error("asyncGet rest exception, url is {}", EscapeUtil.escapeLineFeed(url));
        }
    }

    public static void asyncPost(RestfulParametes parameters, String url, RestfulAsyncCallback callback) {
        RestAdapter restAdapter = new RestAdapter(RestfulFactory.getRestInstance());
        try {
            restAdapter.asyncPost(url, handleParams(parameters), callback);
        }
        catch (ServiceException e) {
            LOGGER.error("asyncPost rest exception, url is {}", EscapeUtil.escapeLineFeed(url));
        }
    }

    public static RestfulResponse delete(RestfulParametes parameters, String url) {
        RestAdapter restAdapter = new RestAdapter(RestfulFactory.getRestInstance());
        return requestWithChechResp(restAdapter::delete, url, handleParams(parameters), null);
    }

    public static RestfulResponse deleteWithoutChechResp(RestfulParametes parameters, String url) {
        RestAdapter restAdapter = new RestAdapter(RestfulFactory.getRestInstance());
        return requestWithoutChechResp(restAdapter::delete, url, handleParams(parameters), null);
    }

    public static void asyncDelete(RestfulParametes parameters, String url, RestfulAsyncCallback callback) {
        RestAdapter restAdapter = new RestAdapter(RestfulFactory.getRestInstance());
        try {
            restAdapter.asyncDelete(url, handleParams(parameters), callback);
        }
        catch (ServiceException e) {
            LOGGER.error("asyncDelete rest exception, url is {}", EscapeUtil.escapeLineFeed(url));
        }
    }

    public static RestfulResponse put(RestfulParametes parameters, String url) {
        RestAdapter restAdapter = new RestAdapter(RestfulFactory.getRestInstance());
        return requestWithChechResp(restAdapter::put, url, handleParams(parameters), null);
    }

    public static RestfulResponse putWithoutChechResp(RestfulParametes parameters, String url) {
        RestAdapter restAdapter = new RestAdapter(RestfulFactory.getRestInstance());
        return requestWithoutChechResp(restAdapter::put, url, handleParams(parameters), null);
    }

    public static void asyncPut(RestfulParametes parameters, String url, RestfulAsyncCallback callback) {
        RestAdapter restAdapter = new RestAdapter(RestfulFactory.getRestInstance());
        try {
            restAdapter.asyncPut(url, handleParams(parameters), callback);
        }
        catch (ServiceException e) {
            LOGGER.error("asyncPut rest exception, url is {}", EscapeUtil.escapeLineFeed(url));
        }
    }

    /**
     * Set send request parameter
     * @param parameters
     * @return
     */
    private static RestfulParametes handleParams(RestfulParametes parameters) {
        // Mutates and returns the caller's own parameters object, which must be non-null; an
        // existing Content-Type is kept.
        if (Objects.isNull(parameters.getHttpContextHeader("Content-Type"))) {
            parameters.putHttpContextHeader("Content-Type", "application/json");
        }
        return parameters;
    }

    /**
     * Whether to get the successfully returns the response
     * @param response
     * @return
     */
    public static boolean isOK(RestfulResponse response) {
        // Null is treated as failure so callers can pass a response straight from the unchecked
        // methods.
        if (null == response) {
            return false;
        }
        return (HTTP_STATUS_OK == response.getStatus()) || (SC_CREATED == response.getStatus())
                || (HTTP_STATUS_ACCEPTED == response.getStatus());
    }

    /**
     * Lets the GET, POST, PUT and DELETE adapter methods share one error path; declaring
     * ServiceException allows the method references to throw it.
     */
    @FunctionalInterface
    interface IRequestFunction<T, U, R, O> {
        R apply(T url, U restParam, O options) throws ServiceException;
    }
}
