package com.huawei.cloudsop.odaehelper.plugin.serialization;

import com.huawei.cloudsop.odaehelper.plugin.exception.DataEncoderException;
import com.huawei.cloudsop.odaehelper.plugin.schema.PairRecord;
import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaField;
import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.cloudsop.odaehelper.schema.Schema;

import java.io.Closeable;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * developer should encode structured records to the output stream
 */
public interface IStreamSerializer extends Serializable, Closeable {

    /**
     * developer should override init function if there is initialization for serializer,
     * if this function is not needed, developer could leave it to be empty implementation
     *
     * @param outputStream    output that used for write
     * @param outputSchemaFields output schema
     * @param meta            properties
     */
    void init(OutputStream outputStream, SchemaField[] outputSchemaFields, Map<String, String> meta);

    /**
     * @param out        output that used for write
     * @param schema     output schema
     * @param properties properties
     */
    default void initParams(OutputStream out, Schema schema, Map<String, String> properties) {
        // The nested schema is parsed into a flat field array, so an implementer only has to
        // override the flat init unless it needs the nested form.
        SchemaField[] schemaFields = Schema.parser().parse(schema);
        // The stream and properties are passed on unchanged; only the schema changes form.
        init(out, schemaFields, properties);
    }

    /**
     * handling data
     *
     * @param objs data need to be encoded
     * @return send result
     */
    int send(List<PairRecord<String, StructuredRecord>> objs) throws DataEncoderException;

    /**
     * close pre stream, resource and input data
     */
    @Override
    void close();
}
