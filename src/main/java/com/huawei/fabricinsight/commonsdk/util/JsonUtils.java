/*
 * Converts between JSON text and Java values through one shared Jackson ObjectMapper: strings or
 * files become typed objects, parametric collections, trees or flat string maps, and objects
 * become JSON strings. The mapper is set up once in the static block to skip unknown properties,
 * so read methods accept JSON carrying extra fields. Checked Jackson and I/O failures are caught,
 * logged by type without the exception text, and turned into a null result (an empty map for
 * parse2Map). parse2Map is built on parse2JsonNode followed by jsonNode2Map.
 */
package com.huawei.fabricinsight.commonsdk.util;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public final class JsonUtils {
    private static final ICLog LOGGER = ICLogFactory.getLog(JsonUtils.class);

    /**
     * Shared by every method; it is configured only in the static block below, before any method
     * can use it.
     */
    private static ObjectMapper objMapper = new ObjectMapper();

    static {
        // ignore unknown fields
        objMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    private JsonUtils() {
    }

    /**
     * To store loaded json strings as Objects,the loaded json strings were one input parammeter
     * 
     * @param jsonParam:
     *            loaded json string
     * @param clazz:
     *            to store json strings
     * @return
     */
    public static <T> T parse2Object(String jsonParam, Class<T> clazz) {
        // Returns null for an empty or null string, a null class, or any parse failure, so callers
        // cannot tell bad input from a JSON "null" literal. The two Jackson exceptions extend
        // IOException and so must be caught before it.
        T model = null;
        if (StringUtils.isEmpty(jsonParam) || null == clazz) {
            return model;
        }
        try {
            model = objMapper.readValue(jsonParam, clazz);
        }
        catch (JsonParseException e) {
            LOGGER.error("Failed to parse json to T because of parse exception.");
        }
        catch (JsonMappingException e) {
            LOGGER.error("Failed to parse json to T because of mapping exception.");
        }
        catch (IOException e) {
            LOGGER.error("Failed to parse json to T because of IO exception.");
        }
        return model;
    }

    /**
     * To store to json
     * 
     * @param jsonParam
     * @param typeRef
     * @return
     */
    public static <T> T parse2Object(String jsonParam, TypeReference<T> typeRef) {
        // Same contract as the Class overload; the TypeReference keeps generic arguments, e.g. a
        // TypeReference of List of Foo yields Foo elements rather than plain maps.
        T model = null;
        if (StringUtils.isEmpty(jsonParam) || null == typeRef) {
            return model;
        }
        try {
            model = objMapper.readValue(jsonParam, typeRef);
        }
        catch (JsonParseException e) {
            LOGGER.error("Failed to parse json to T because of parse exception.");
        }
        catch (JsonMappingException e) {
            LOGGER.error("Failed to parse json to T because of mapping exception.");
        }
        catch (IOException e) {
            LOGGER.error("Failed to parse json to T because of IO exception.");
        }
        return model;
    }

    /**
     * Convert object to json string
     * @param object
     * @return
     */
    public static String parse2String(Object object) {
        // Null input and any serialization failure both give null, never the string "null".
        String str = null;
        if (null == object) {
            return str;
        }
        try {
            str = objMapper.writeValueAsString(object);
        }
        catch (JsonMappingException e) {
            LOGGER.error("Failed to generate json from object!JsonMappingException");
        }
        catch (JsonParseException e) {
            LOGGER.error("Failed to generate json from object!JsonParseException");
        }
        catch (IOException e) {
            LOGGER.error("Failed to generate json from object!IOException");
        }
        return str;
    }

    /**
     * Parse json string to json node
     * 
     * @param jsonParam
     * @return
     */
    public static JsonNode parse2JsonNode(String jsonParam) {
        // Only null is rejected here; a string that is not valid JSON is logged and gives null.
        if (jsonParam == null) {
            return null;
        }
        JsonNode jsonNode = null;
        try {
            jsonNode = objMapper.readTree(jsonParam);
        }
        catch (JsonProcessingException e) {
            LOGGER.error("Failed to parse json to JsonNode because of JsonProcessingException.");
        }
        return jsonNode;
    }

    /**
     * Parse json string to map
     * 
     * @param jsonParam
     * @return
     */
    public static Map<String, String> parse2Map(String jsonParam) {
        // Never returns null: unparseable or null input gives a new empty, mutable HashMap.
        JsonNode jsonNode = parse2JsonNode(jsonParam);
        if (null == jsonNode) {
            return new HashMap<String, String>();
        }
        return jsonNode2Map(jsonNode);
    }

    /**
     * 方法中传入要读取的json文件及对应的class，反序列化为对应的class，单个对象的反序列化
     */
    public static <T> T parseFile(File jsonFile, Class<T> clazz) {
        // Reads the whole file as one value of the class; parse and mapping failures share one log
        // line, other I/O failures get another, and both return null.
        if (null == jsonFile) {
            return null;
        }
        try {
            return objMapper.readValue(jsonFile, clazz);
        }
        catch (JsonParseException | JsonMappingException e) {
            LOGGER.error("Failed to parse json to T because of parse exception.");
        }
        catch (IOException e) {
            LOGGER.error("Failed to parse json to T because of IO exception.");
        }
        return null;
    }

    /**
     * 当json字符串里包含了多个对象的时候，此工具方法调用dataformat的JavaType，可以通过collectionClass和memberClass来指定是多个什么对象。转换为指定的对象
     * 
     * @param jsonString
     * @param collectionClass
     *            集合类型
     * @param memberClass
     *            元素类型
     * @return
     */
    public static <T> T parseToCollection(String jsonString, Class<?> collectionClass, Class<?> memberClass) {
        T t = null;
        // Builds the parametric type, e.g. ArrayList with Foo gives ArrayList of Foo; the result
        // is cast unchecked to whatever T the caller assigns it to.
        JavaType jt = objMapper.getTypeFactory().constructParametricType(collectionClass, memberClass);
        try {
            t = objMapper.readValue(jsonString, jt);
        }
        catch (JsonParseException e) {
            LOGGER.error("Failed to parse json because of JsonParseException.");
        }
        catch (JsonMappingException e) {
            LOGGER.error("Failed to parse json because of JsonMappingException.");
        }
        catch (IOException e) {
            LOGGER.error("Failed to parse json because of IOException.");
        }
        return t;
    }

    /**
     * Transfer json node to map
     * @param jsonNode
     * @return
     */
    private static Map<String, String> jsonNode2Map(JsonNode jsonNode) {
        // Only top-level fields are read; an array or scalar node has no field names and yields an
        // empty map.
        Iterator<String> it = jsonNode.fieldNames();
        Map<String, String> map = new HashMap<String, String>();
        while (it.hasNext()) {
            String key = it.next();
            if (null == jsonNode.get(key)) {
                map.put(key, null);
            }
            else {
                String value;
                // Text values are stored unquoted, anything else as its JSON text:
                // {"a":"x","b":1,"c":{"d":2}} gives a=x, b=1 and c={"d":2}, and a JSON null is
                // stored as the string "null".
                if (jsonNode.get(key).isTextual()) {
                    value = jsonNode.get(key).textValue();
                }
                else {
                    value = jsonNode.get(key).toString();
                }
                map.put(key, value);
            }
        }
        return map;
    }

}
