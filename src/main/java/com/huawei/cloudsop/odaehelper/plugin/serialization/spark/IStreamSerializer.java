/*
 * Contract for writing structured records to an output stream. The init method binds the stream,
 * schema fields and properties, send takes one record per call, and close comes from Closeable.
 */
package com.huawei.cloudsop.odaehelper.plugin.serialization.spark;

import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaField;
import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.cloudsop.odaehelper.schema.Schema;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Map;

public interface IStreamSerializer extends Serializable, Closeable {
    long serialVersionUID = 2884860785931526600L;

    void init(OutputStream os, SchemaField[] schemas, Map<String, String> properties) throws IOException;

    /**
     * Converts the nested schema into fields and delegates to the array-based init with the same
     * stream.
     */
    default void init(OutputStream os, Schema schema, Map<String, String> properties) throws IOException {
        SchemaField[] schemas = Schema.parser().parse(schema);
        init(os, schemas, properties);
    }

    void send(StructuredRecord structuredRecord) throws IOException;
}
