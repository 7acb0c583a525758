/*
 * HTML-escapes the string values inside an object by writing it to JSON with a custom ObjectMapper
 * and reading that JSON back into the object's own class. The mapper registers two Jackson
 * modules: one writes every String value through HWEncoder.encodeForHTML, and the other writes
 * Maps with escaped keys. BasicRestAction.execute calls htmlJsonEncode on each action result
 * unless the action reports that its result is already encoded.
 */
package com.huawei.fabricinsight.commonsdk.rest;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.util.VersionUtil;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.util.JsonUtils;
import com.huawei.wsf.core.HWEncoder;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * html escape tool
 * use jackson serializers for html json encode
 */
public final class HtmlUtils {
    private HtmlUtils() {

    }

    private static final ICLog LOGGER = ICLogFactory.getLog(HtmlUtils.class);
    /**
     * One mapper, built when the class loads, serves every call.
     */
    private static final ObjectMapper HTML_MAPPER = new HtmlObjectMapper();

    /**
     * Registers both escaping modules when it is constructed; the serialVersionUID is there
     * because ObjectMapper is Serializable.
     */
    private static class HtmlObjectMapper extends ObjectMapper {
        private static final long serialVersionUID = 755207088998523926L;

        HtmlObjectMapper() {
            super();
            this.registerModule(new HtmlStringModule());
            this.registerModule(new HtmlMapModule());
            // Indenting changes only the JSON text, which is parsed straight back, so the returned
            // object does not depend on it.
            this.enable(SerializationFeature.INDENT_OUTPUT);
        }
    }

    /**
     * *  jackson module for html string encode.
     */
    private static class HtmlStringModule extends SimpleModule {
        private static final String NAME = "HtmlStringModule";
        private static final long serialVersionUID = -6126748551550548750L;

        HtmlStringModule() {
            super(NAME, VersionUtil.versionFor(String.class));
            // Registered for String.class, so on this mapper it replaces Jackson's default String
            // serializer for values in beans, lists and map values alike.
            this.addSerializer(String.class, new HtmlStringSerializer());
        }
    }

    /**
     * *  jackson serializer for html string encode.
     */
    private static class HtmlStringSerializer extends JsonSerializer<Object> {
        @Override
        public void serialize(Object value, JsonGenerator jgen, SerializerProvider serializerProvider)
                throws IOException {

            // The JSON string written is whatever encodeForHTML returns for value.toString(), so
            // the object read back holds the encoded text instead of the original.
            jgen.writeString(HWEncoder.encodeForHTML(value.toString()));
        }
    }

    /**
     * *  jackson module for html map.
     * *  html escape field in a map/object
     */
    private static class HtmlMapModule extends SimpleModule {
        private static final String NAME = "HtmlMapModule";
        private static final long serialVersionUID = 8677152301376881713L;

        HtmlMapModule() {
            super(NAME, VersionUtil.versionFor(Map.class));
            // Registered under the Map interface, so it serves map implementations such as HashMap
            // in place of Jackson's default map serializer.
            this.addSerializer(Map.class, new HtmlMapSerializer());
        }
    }

    /**
     * *  jackson serializer for html map.
     * *  html escape the keys, skipping null or empty keys
     */
    private static class HtmlMapSerializer extends JsonSerializer<Map> {
        @Override
        public void serialize(Map value, JsonGenerator jgen, SerializerProvider serializerProvider) throws IOException {
            jgen.writeStartObject();

            Map<Object, Object> valMap = value;
            for (Map.Entry<Object, Object> obj : valMap.entrySet()) {
                // Entries with a null key or a key whose text is empty are left out, so they are
                // missing from the map read back; for example, {"":1, "a":2} returns as {"a":2}.
                if (obj.getKey() != null && !StringUtils.isEmpty(obj.getKey().toString())) {
                    // Only the key is escaped here. The value goes back through the mapper, so
                    // String values pass through HtmlStringSerializer and nested maps through this
                    // serializer.
                    jgen.writeObjectField(HWEncoder.encodeForHTML(obj.getKey().toString()), obj.getValue());
                }
            }


            jgen.writeEndObject();
        }
    }

    /**
     * *  html encode on a Object.
     * *  directly call this on any Object which need html encode
     *
     * @param object object need encode
     * @return encoded object, or null if encoding fails
     */
    public static <T> T htmlJsonEncode(final T object) {
        // Null passes through without any serialization.
        if (null == object) {
            return null;
        }
        try {
            // Serializing with HTML_MAPPER applies both modules, then JsonUtils parses the escaped
            // JSON into the object's runtime class; the cast to T is unchecked.
            String htmlJson = HTML_MAPPER.writeValueAsString(object);
            return (T) JsonUtils.parse2Object(htmlJson, object.getClass());
        } catch (final JsonParseException e) {
            LOGGER.error("htmlJsonEncode failed JsonParseException");
        } catch (final JsonMappingException e) {
            LOGGER.error("htmlJsonEncode failed JsonMappingException");
        } catch (IOException e) {
            LOGGER.error("htmlJsonEncode failed IOException");
        }
        // Reached after one of the caught exceptions is logged, so BasicRestAction.execute then
        // returns null in place of the action result.
        return null;
    }


}
