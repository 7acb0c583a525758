/*
 * Contract for turning an iterator of structured records into an iterator of byte arrays. The init
 * method configures it with schema fields and string properties.
 */
package com.huawei.cloudsop.odaehelper.plugin.serialization.spark;

import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaField;
import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.cloudsop.odaehelper.schema.Schema;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

public interface ILineSerializer extends Serializable {
    long serialVersionUID = 5804661658118959086L;

    void init(SchemaField[] schemas, Map<String, String> properties);

    /**
     * Parses the nested schema into fields and passes them to the array-based init.
     */
    default void init(Schema schema, Map<String, String> properties) {
        SchemaField[] schemas = Schema.parser().parse(schema);
        init(schemas, properties);
    }

    Iterator<byte[]> convert(Iterator<StructuredRecord> structuredRecord);
}
