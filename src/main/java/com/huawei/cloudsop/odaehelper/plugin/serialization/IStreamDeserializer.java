package com.huawei.cloudsop.odaehelper.plugin.serialization;

import com.huawei.cloudsop.odaehelper.plugin.exception.DataDecoderException;
import com.huawei.cloudsop.odaehelper.plugin.schema.PairRecord;
import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaField;
import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.cloudsop.odaehelper.schema.Schema;

import java.io.Closeable;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * data is encoded, developer should convert data to structured record
 */
public interface IStreamDeserializer extends Serializable, Closeable {

    /**
     * developer should override init function if there is initialization for deserializer
     *
     * @param inputStream   data stream
     * @param schema      input schema
     * @param properties properties
     */
    void init(InputStream inputStream, Map<String, SchemaField[]> schema, Map<String, String> properties);

    /**
     * @param in            data stream
     * @param nestedSchemas input schema
     * @param properties    properties
     */
    default void initParams(InputStream in, Map<String, Schema> nestedSchemas, Map<String, String> properties) {
        // Flattens each nested schema under the same table key, so an implementer only has to
        // write the flat init.
        Map<String, SchemaField[]> schemaMap = new HashMap<>();
        // An empty map leads to init with an empty schema map; a null map throws
        // NullPointerException here.
        for (Map.Entry<String, Schema> tableSchema : nestedSchemas.entrySet()) {
            SchemaField[] schemaFields = Schema.parser().parse(tableSchema.getValue());
            schemaMap.put(tableSchema.getKey(), schemaFields);
        }
        // Properties are passed on unchanged.
        init(in, schemaMap, properties);
    }
    /**
     * poll data
     *
     * @return list data
     */
    List<PairRecord<String, StructuredRecord>> poll() throws DataDecoderException;

    /**
     * close pre stream, resource and input data
     */
    @Override
    void close();
}
