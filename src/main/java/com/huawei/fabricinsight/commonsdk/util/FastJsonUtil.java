/*
 * Wraps fastjson parsing and serialization so that a JSONException is logged and turned into a
 * null result instead of propagating; other exceptions are not caught.
 */
package com.huawei.fabricinsight.commonsdk.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.TypeReference;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;

import org.apache.commons.lang3.StringUtils;

public final class FastJsonUtil {

    private static final ICLog LOGGER = ICLogFactory.getLog(FastJsonUtil.class);

    private FastJsonUtil() {
    }

    /**
     * json string 转化成对象
     */
    public static <T> T parse2Object(String jsonParam, TypeReference<T> reference) {
        // Empty JSON text or a null type reference gives null without calling fastjson. A
        // TypeReference keeps generic parameters such as List<Foo>, which a Class cannot carry.
        T result = null;
        if (StringUtils.isEmpty(jsonParam)) {
            return result;
        } else if (null == reference) {
            return result;
        }

        try {
            result = JSON.parseObject(jsonParam, reference);
        } catch (JSONException e) {
            LOGGER.error("Failed to parse json to T because of parse JSONException.");
        }

        return result;
    }

    /**
     * json string 转化成对象
     */
    public static <T> T parse2Object(String jsonParam, Class<T> clazz) {
        // No input guard here, so empty or null text goes straight to fastjson; only a
        // JSONException is mapped to null.
        try {
            return JSON.parseObject(jsonParam, clazz);
        } catch (JSONException e) {
            LOGGER.error("Failed to parse2Object json to T because of parse JSONException.");
        }
        return null;
    }

    /**
     * 对象转换成 JSON string
     */
    public static String parse2String(Object object) {
        String str = null;

        // A null object gives null rather than the JSON text "null".
        if (null == object) {
            return str;
        }

        try {
            str = JSON.toJSONString(object);
        } catch (JSONException e) {
            LOGGER.error("Failed to generate json from object!");
        }

        return str;
    }
}
