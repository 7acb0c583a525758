/*
 * Contract for reading structured records from an input stream. The init method binds the stream,
 * schema fields and properties, poll returns records as an iterator, and close comes from
 * Closeable.
 */
package com.huawei.cloudsop.odaehelper.plugin.serialization.spark;

import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaField;
import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.cloudsop.odaehelper.schema.Schema;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

public interface IStreamDeserializer extends Serializable, Closeable {
    long serialVersionUID = -4910327160907907351L;

    void init(InputStream is, SchemaField[] schemas, Map<String, String> properties) throws IOException;

    /**
     * Parses the nested schema into fields, then delegates to the array-based init with the same
     * stream.
     */
    default void init(InputStream is, Schema schema, Map<String, String> properties) throws IOException {
        SchemaField[] schemas = Schema.parser().parse(schema);
        init(is, schemas, properties);
    }

    Iterator<StructuredRecord> poll() throws IOException;
}
