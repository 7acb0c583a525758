/*
 * Deserializes JSON strings with Jackson's standard string deserializer, then interns each result
 * so that equal values read from JSON share one String instance.
 */
package com.huawei.fabricinsight.commonsdk.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.deser.std.StringDeserializer;

import java.io.IOException;

public class StringInternDeserializer extends JsonDeserializer<String> {

    @Override
    public String deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        // Delegating first keeps the standard handling of each token type, and interning is
        // applied only to the resulting value.
        return StringDeserializer.instance.deserialize(parser, context).intern();
    }
}
