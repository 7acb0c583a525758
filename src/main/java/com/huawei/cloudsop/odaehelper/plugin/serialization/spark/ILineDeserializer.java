/*
 * Contract for turning an iterator of byte arrays into an iterator of structured records. The init
 * method configures it with schema fields and string properties.
 */
package com.huawei.cloudsop.odaehelper.plugin.serialization.spark;

import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaField;
import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.cloudsop.odaehelper.schema.Schema;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

public interface ILineDeserializer extends Serializable {
    long serialVersionUID = 6400045672745431838L;

    void init(SchemaField[] schemas, Map<String, String> properties);

    /**
     * Flattens the nested schema with the schema parser, then delegates to the field-array init.
     */
    default void init(Schema schema, Map<String, String> properties) {
        SchemaField[] schemas = Schema.parser().parse(schema);
        init(schemas, properties);
    }

    Iterator<StructuredRecord> convert(Iterator<byte[]> bytes);
}
