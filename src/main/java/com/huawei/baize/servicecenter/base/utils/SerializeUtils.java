/*
 * Converts Instance subtypes to and from JSON text through JsonParseUtils, wrapping its
 * BaizeResourceException in BaizeServiceCenterException so callers handle one checked type. It
 * holds no state; the byte overload decodes UTF-8 and then parses the same way as the String
 * overload.
 */
package com.huawei.baize.servicecenter.base.utils;

import com.huawei.baize.resource.exception.BaizeResourceException;
import com.huawei.baize.resource.json.JsonParseUtils;
import com.huawei.baize.servicecenter.base.exception.BaizeServiceCenterException;
import com.huawei.baize.servicecenter.base.registry.Instance;

import java.nio.charset.StandardCharsets;

public final class SerializeUtils {
    /**
     * The constructor throws, so this static-only class is never instantiated, even reflectively.
     */
    private SerializeUtils() {
        throw new IllegalStateException("Utility class");
    }

    public static <T extends Instance> String serialize(T object) throws BaizeServiceCenterException {
        try {
            return JsonParseUtils.toJsonString(object);
        } catch (BaizeResourceException e) {
            throw new BaizeServiceCenterException("fail to serialize", e);
        }
    }

    public static <T extends Instance> T deserialize(byte[] bytes, Class<T> clzz) throws BaizeServiceCenterException {
        // Decodes with UTF-8 whatever the platform default charset is, then parses the text as
        // clzz.
        String value = new String(bytes, StandardCharsets.UTF_8);
        try {
            return JsonParseUtils.parseObject(value, clzz);
        } catch (BaizeResourceException e) {
            throw new BaizeServiceCenterException("fail to deserialize", e);
        }
    }

    public static <T extends Instance> T deserialize(String value, Class<T> clzz) throws BaizeServiceCenterException {
        try {
            return JsonParseUtils.parseObject(value, clzz);
        } catch (BaizeResourceException e) {
            throw new BaizeServiceCenterException("fail to deserialize", e);
        }
    }
}
