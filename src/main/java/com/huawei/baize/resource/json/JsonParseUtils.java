/*
 * Static JSON helpers on one shared Jackson ObjectMapper. The three parse methods reject blank
 * text first, then read it into a class, a typed list or a string-keyed map. toJsonString writes
 * any object. Each Jackson processing failure is rethrown with the target type in its message and
 * the original exception kept as the cause.
 */
package com.huawei.baize.resource.json;

import com.huawei.baize.resource.exception.BaizeResourceException;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;

/**
 * JSON parsing and writing on Jackson. Private fields are read and written directly (no setter is
 * needed) and unknown properties are ignored. Null, empty or invalid text ends in a
 * BaizeResourceException.
 */
public final class JsonParseUtils {
    /**
     * The mapper is configured once here and never changed, so the one instance can be used from
     * many threads.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * The anonymous subclass keeps the generic type Map<String, Object> at run time, which
     * Map.class alone would lose.
     */
    private static final TypeReference<Map<String, Object>> MAP_TYPE = new TypeReference<Map<String, Object>>() {
    };

    private JsonParseUtils() {
    }

    public static <T> T parseObject(String text, Class<T> cls) throws BaizeResourceException {
        checkText(text);
        try {
            return MAPPER.readValue(text, cls);
        } catch (JsonProcessingException e) {
            throw new BaizeResourceException("parse json to " + cls.getName() + " failed", e);
        }
    }

    public static <T> List<T> parseArray(String text, Class<T> cls) throws BaizeResourceException {
        checkText(text);
        // The element class travels in the JavaType; with List.class alone, Jackson would fill the
        // list with maps instead of cls instances.
        JavaType type = MAPPER.getTypeFactory().constructCollectionType(List.class, cls);
        try {
            return MAPPER.readValue(text, type);
        } catch (JsonProcessingException e) {
            throw new BaizeResourceException("parse json to list of " + cls.getName() + " failed", e);
        }
    }

    public static Map<String, Object> parseMap(String text) throws BaizeResourceException {
        checkText(text);
        try {
            // Nested JSON objects come back as maps and JSON arrays as lists.
            return MAPPER.readValue(text, MAP_TYPE);
        } catch (JsonProcessingException e) {
            throw new BaizeResourceException("parse json to map failed", e);
        }
    }

    /**
     * There is no text check here; a null object is written as the text null.
     */
    public static String toJsonString(Object object) throws BaizeResourceException {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new BaizeResourceException("write json failed", e);
        }
    }

    private static void checkText(String text) throws BaizeResourceException {
        // Whitespace-only text counts as empty, so "  " fails here before Jackson sees it.
        if (text == null || text.trim().isEmpty()) {
            throw new BaizeResourceException("json text is null or empty");
        }
    }
}
