package com.huawei.fabricinsight.commonsdk.extendutil;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.roa.util.restclient.RestfulAsyncCallback;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.util.FastJsonUtil;
import com.huawei.fabricinsight.commonsdk.util.JsonUtils;
import com.huawei.fabricinsight.commonsdk.util.RestUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Invoke other web api util enhance version
 *
 */
public final class FIJOJsonRestUtil {

    private static final ICLog LOGGER = ICLogFactory.getLog(FIJOJsonRestUtil.class);

    /**
     * Static helpers only; not meant to be instantiated.
     */
    private FIJOJsonRestUtil() {

    }

    /**
     * post
     *
     * @param url url
     * @param param param
     * @param reference reference
     * @param <K> type
     * @return 'K'
     */
    public static <T, K> K post(String url, T param, TypeReference<K> reference) {
        // param is serialized to a JSON body; a null param sends no body.
        RestfulResponse res = RestUtil.post(buildRestfulObject2Body(param), url);
        return parse2Object(res, reference);
    }

    /**
     * post
     *
     * @param url url
     * @param param param
     * @param responseClazz responseClazz
     * @param <K> type
     * @return 'K'
     */
    public static <T, K> K post(String url, T param, Class<K> responseClazz) {
        RestfulResponse res = RestUtil.post(buildRestfulObject2Body(param), url);
        return parse2Object(res, responseClazz);
    }

    /**
     * asyncPost
     *
     * @param url url
     * @param param param
     * @param callback callback
     */
    public static <T> void asyncPost(String url, T param, RestfulAsyncCallback callback) {
        RestfulParametes parameters = buildRestfulObject2Body(param);
        // Nothing is parsed or returned; the response and any error go only to the callback.
        RestUtil.asyncPost(parameters, url, callback);
    }

    private static <T> RestfulParametes buildRestfulObject2Body(T param) {
        RestfulParametes parameters = buildRestfulParametes();
        // A null param produces a request with only the Content-Type header and no body.
        if (Objects.isNull(param)) {
            return parameters;
        }
        parameters.setRawData(FastJsonUtil.parse2String(param));
        return parameters;
    }

    private static RestfulParametes buildRestfulParametes() {
        RestfulParametes parameters = new RestfulParametes();
        // Every request built here carries this header, including GET and DELETE requests with no
        // body.
        parameters.putHttpContextHeader("Content-Type", "application/json");
        return parameters;
    }

    /**
     * Returns null when the response or its content is null (logged), or when reference is null
     * (not logged), so callers cannot tell these cases from a JSON null. The HTTP status is not
     * examined here; any non-null content is parsed.
     */
    private static <K> K parse2Object(RestfulResponse response, TypeReference<K> reference) {
        if (Objects.isNull(response) || Objects.isNull(response.getResponseContent())) {
            LOGGER.error("parse2Object failed, The response is null");
            return null;
        }

        if (Objects.isNull(reference)) {
            return null;
        }

        return JsonUtils.parse2Object(response.getResponseContent(), reference);
    }

    /**
     * Same null rules as the TypeReference variant.
     */
    private static <K> K parse2Object(RestfulResponse response, Class<K> responseClazz) {
        if (Objects.isNull(response) || Objects.isNull(response.getResponseContent())) {
            LOGGER.error("parse2Object failed, The response is null");
            return null;
        }

        if (Objects.isNull(responseClazz)) {
            return null;
        }

        return JsonUtils.parse2Object(response.getResponseContent(), responseClazz);
    }

    /**
     * get
     *
     * @param url url
     * @param param param
     * @param responseClazz responseClazz
     * @param <K> type
     * @return K
     */
    public static <T, K> K get(String url, T param, Class<K> responseClazz) {
        // Delegates with null options, leaving RestUtil to apply its defaults.
        return get(url, param, null, responseClazz);
    }

    /**
     * get
     *
     * @param url url
     * @param param param
     * @param reference reference
     * @param <K> type
     * @return 'K'
     */
    public static <T, K> K get(String url, T param, TypeReference<K> reference) {
        return get(url, param, null, reference);
    }

    /**
     * get
     *
     * @param url url
     * @param param param
     * @param options options
     * @param reference reference
     * @param <K> type
     * @return 'K'
     */
    public static <T, K> K get(String url, T param, RestfulOptions options,
                               TypeReference<K> reference) {
        RestfulResponse res = RestUtil.get(url, buildRestfulObject2Query(param), options);
        return parse2Object(res, reference);
    }

    /**
     * get
     *
     * @param url url
     * @param param param
     * @param responseClazz responseClazz
     * @param options options
     * @param <K> type
     * @return 'K'
     */
    public static <T, K> K get(String url, T param, RestfulOptions options,
                               Class<K> responseClazz) {
        RestfulResponse res = RestUtil.get(url, buildRestfulObject2Query(param), options);
        return parse2Object(res, responseClazz);
    }

    /**
     * get
     *
     * @param url url
     * @param paramMap paramMap
     * @param reference {@code TypeReference}
     * @param <K> type
     * @return K
     */
    public static <K> K get(String url, Map<String, String> paramMap, TypeReference<K> reference) {
        // No extra headers and null options; only the Content-Type header is sent.
        return get(url, null, paramMap, null, reference);
    }

    /**
     * get
     *
     * @param url url
     * @param paramMap paramMap
     * @param responseClazz responseClazz
     * @param <K> type
     * @return K
     */
    public static <K> K get(String url, Map<String, String> paramMap, Class<K> responseClazz) {
        return get(url, null, paramMap, null, responseClazz);
    }

    /**
     * get
     *
     * @param url url
     * @param headerMap headerMap
     * @param paramMap paramMap
     * @param reference {@code TypeReference}
     * @param <K> type
     * @return K
     */
    public static <K> K get(String url, Map<String, String> headerMap, Map<String, String> paramMap,
                            TypeReference<K> reference) {
        return get(url, headerMap, paramMap, null, reference);
    }

    /**
     * get
     *
     * @param url url
     * @param headerMap headerMap
     * @param paramMap paramMap
     * @param responseClazz responseClazz
     * @param <K> type
     * @return K
     */
    public static <K> K get(String url, Map<String, String> headerMap, Map<String, String> paramMap,
                            Class<K> responseClazz) {
        return get(url, headerMap, paramMap, null, responseClazz);
    }

    /**
     * get
     *
     * @param url url
     * @param headerMap headerMap
     * @param paramMap paramMap
     * @param options options
     * @param responseClazz responseClazz
     * @param <K> type
     * @return K
     */
    public static <K> K get(String url, Map<String, String> headerMap, Map<String, String> paramMap,
                            RestfulOptions options, Class<K> responseClazz) {
        RestfulParametes parameters = buildRestfulHeadQuery(headerMap, paramMap);
        RestfulResponse res = RestUtil.get(url, parameters, options);
        return parse2Object(res, responseClazz);
    }

    /**
     * get
     *
     * @param url url
     * @param headerMap headerMap
     * @param paramMap paramMap
     * @param options options
     * @param reference reference
     * @param <K> type
     * @return K
     */
    public static <K> K get(String url, Map<String, String> headerMap, Map<String, String> paramMap,
                            RestfulOptions options, TypeReference<K> reference) {
        RestfulParametes parameters = buildRestfulHeadQuery(headerMap, paramMap);
        RestfulResponse res = RestUtil.get(url, parameters, options);
        return parse2Object(res, reference);
    }

    private static RestfulParametes buildRestfulHeadQuery(Map<String, String> headerMap,
                                                          Map<String, String> paramMap) {
        RestfulParametes parameters = buildRestfulParametes();
        // Either map may be null; that part of the request is then simply left out.
        if (!Objects.isNull(headerMap)) {
            // Caller headers are merged into the existing map, so Content-Type stays unless
            // headerMap supplies its own value, which then replaces it.
            parameters.getHeaderMap().putAll(headerMap);
        }

        if (!Objects.isNull(paramMap)) {
            // paramMap replaces the parameter map rather than being merged; a null map leaves the
            // request without query parameters.
            parameters.setParamMap(paramMap);
        }
        return parameters;
    }

    /**
     * asyncGet
     *
     * @param url      url
     * @param paramMap paramMap
     * @param callback callback
     */
    public static void asyncGet(String url, Map<String, String> paramMap,
                                RestfulAsyncCallback callback) {
        // Sends no caller headers; the outcome reaches only the callback.
        RestfulParametes parameters = buildRestfulHeadQuery(null, paramMap);
        RestUtil.asyncGet(parameters, url, callback);
    }

    /**
     * asyncGet
     *
     * @param url url
     * @param param param
     * @param callback callback
     */
    public static <T> void asyncGet(String url, T param, RestfulAsyncCallback callback) {
        RestfulParametes parameters = buildRestfulObject2Query(param);
        RestUtil.asyncGet(parameters, url, callback);
    }

    private static <T> RestfulParametes buildRestfulObject2Query(T param) {
        RestfulParametes parameters = buildRestfulParametes();
        if (Objects.isNull(param)) {
            return parameters;
        }
        String data = FastJsonUtil.parse2String(param);
        Map<String, String> paramMap = new HashMap<>();
        // The whole JSON text of param becomes one query parameter key with an empty value. Its
        // fields are not split into separate parameters.
        paramMap.put(data, "");
        parameters.setParamMap(paramMap);
        return parameters;
    }

    /**
     * delete
     *
     * @param param param
     * @param url   url
     * @param reference {@code TypeReference}
     * @return K
     */
    public static <T, K> K delete(String url, T param, TypeReference<K> reference) {
        // param is sent through the same single-key query encoding as the object GET, not as a
        // body.
        RestfulParametes parameters = buildRestfulObject2Query(param);
        RestfulResponse res = RestUtil.delete(parameters, url);
        return parse2Object(res, reference);
    }

    /**
     * delete
     *
     * @param param param
     * @param url   url
     * @param responseClazz responseClazz
     * @param <K> type
     * @return K
     */
    public static <T, K> K delete(String url, T param, Class<K> responseClazz) {
        RestfulParametes parameters = buildRestfulObject2Query(param);
        RestfulResponse res = RestUtil.delete(parameters, url);
        return parse2Object(res, responseClazz);
    }

    /**
     * delete
     *
     * @param paramMap paramMap
     * @param url      url
     * @param reference {@code TypeReference}
     * @return K
     */
    public static <K> K delete(String url, Map<String, String> paramMap,
                               TypeReference<K> reference) {
        RestfulResponse res = RestUtil.delete(buildRestfulHeadQuery(null, paramMap), url);
        return parse2Object(res, reference);
    }

    /**
     * delete
     *
     * @param paramMap      paramMap
     * @param url           url
     * @param responseClazz response Type
     * @param <K> type
     * @return K
     */
    public static <K> K delete(String url, Map<String, String> paramMap, Class<K> responseClazz) {
        RestfulResponse res = RestUtil.delete(buildRestfulHeadQuery(null, paramMap), url);
        return parse2Object(res, responseClazz);
    }

    /**
     * asyncDelete
     *
     * @param url      url
     * @param paramMap paramMap
     * @param callback callback
     */
    public static void asyncDelete(String url, Map<String, String> paramMap,
                                   RestfulAsyncCallback callback) {
        RestUtil.asyncDelete(buildRestfulHeadQuery(null, paramMap), url, callback);
    }

    /**
     * asyncDelete
     *
     * @param url      url
     * @param param    param
     * @param callback callback
     */
    public static <T> void asyncDelete(String url, T param, RestfulAsyncCallback callback) {
        RestUtil.asyncDelete(buildRestfulObject2Query(param), url, callback);
    }

    /**
     * put
     *
     * @param url url
     * @param param param
     * @param <K> type
     * @return K
     */
    public static <T, K> K put(String url, T param, TypeReference<K> reference) {
        // Same body handling as post, with the same null-return rules for the response.
        RestfulResponse res = RestUtil.put(buildRestfulObject2Body(param), url);
        return parse2Object(res, reference);
    }

    /**
     * put
     *
     * @param url url
     * @param param param
     * @param responseClazz responseClazz
     * @param <K> type
     * @return K
     */
    public static <T, K> K put(String url, T param, Class<K> responseClazz) {
        RestfulResponse res = RestUtil.put(buildRestfulObject2Body(param), url);
        return parse2Object(res, responseClazz);
    }

    /**
     * asyncPut
     *
     * @param url      {@link String}
     * @param param    {@link T}
     * @param callback {@link RestfulAsyncCallback}
     * @param <T>      type
     */
    public static <T> void asyncPut(String url, T param, RestfulAsyncCallback callback) {
        RestUtil.asyncPut(buildRestfulObject2Body(param), url, callback);
    }
}
