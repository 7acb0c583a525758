/*
 * Appends a map of parameters to a URL as a URL-encoded query string, turning non-String values
 * into strings through JsonUtils.
 */
package com.huawei.fabricinsight.commonsdk.util;

import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.MapUtils;

/**
 * UrlUtils.
 *
 */
public final class UrlUtils {
    private static final ICLog LOGGER = ICLogFactory.getLog(UrlUtils.class);

    private UrlUtils() {
    }

    /**
     * buildByUrlParameters.
     *
     * @param url url
     * @param params url parameters map
     * @return url with query parameters
     */
    public static String buildByUrlParameters(String url, Map<String, Object> params) {
        // The query is appended with a leading '?' whatever url already holds, and a null or empty
        // map returns url unchanged. Pairs follow the map's iteration order, e.g. {a: "x y", b:
        // "1"} gives url?a=x+y&b=1 under form encoding.
        StringBuilder result = new StringBuilder(url);

        if (!MapUtils.isEmpty(params)) {
            result.append(params.entrySet().stream()
                    .map(entry -> buildOneParameter(entry.getKey(), entry.getValue()))
                    .collect(Collectors.joining("&", "?", "")));
        }
        return result.toString();
    }

    private static String buildOneParameter(String key, Object value) {
        return encodeUrl(key) + "=" + encodeUrl((value instanceof String)
                ? (String) value : JsonUtils.parse2String(value));
    }

    private static String encodeUrl(String encodeStr) {
        try {
            // A null key or value is encoded as the empty string; UTF-8 is a charset every Java
            // platform must support, so the catch branch is not expected to run.
            return URLEncoder.encode(Optional.ofNullable(encodeStr).orElse(""), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LOGGER.error("RestFulUtils##encodeUrl: UnsupportedEncodingException occured. encoderStr = {}", encodeStr);
            return "";
        }
    }
}
