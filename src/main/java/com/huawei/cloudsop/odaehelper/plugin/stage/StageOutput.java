package com.huawei.cloudsop.odaehelper.plugin.stage;

import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaField;
import com.huawei.cloudsop.odaehelper.schema.Schema;
import com.huawei.cloudsop.odaehelper.schema.exception.SchemaException;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Holds either a field array or a nested Schema. Each getter derives its form from the other when
 * its own is unset.
 */
public class StageOutput {
    private String port;
    private SchemaField[] schema;
    private Schema nestedSchema;

    /**
     * Get the output schema fields. If no fields are set, they are parsed from the nested schema.
     *
     * @return the SchemaField array data.
     */
    public SchemaField[] getSchema() {
        // An empty array counts as unset, so zero fields fall back to the nested schema and throw
        // if that is null.
        if (ArrayUtils.isNotEmpty(schema)) {
            return schema.clone();
        }
        if (nestedSchema == null) {
            throw new SchemaException("Schema can not be null.");
        }
        return Schema.parser().parse(nestedSchema);
    }

    /**
     * Get the output schema. If no nested schema is set, it is parsed from the schema fields.
     *
     * @return the schema nested data model.
     */
    public Schema getNestedSchema() {
        if (null != nestedSchema) {
            return nestedSchema;
        }
        // Unlike getSchema, an empty array here is parsed rather than treated as missing.
        if (schema == null) {
            throw new SchemaException("Schema can not be null.");
        }
        return Schema.parser().parse(schema);
    }

    /**
     * Constructor with SchemaField[].
     *
     * @param port Configuration output name.
     * @param schema The array schema field data.
     */
    public StageOutput(String port, SchemaField[] schema) {
        this.port = port;
        // Copied so later changes to the caller's array do not leak in. A null array throws here.
        this.schema = schema.clone();
    }

    /**
     * Constructor with nested schema data.
     *
     * @param port Configuration output name.
     * @param nestedSchema The schema nested data.
     */
    public StageOutput(String port, Schema nestedSchema) {
        this.port = port;
        this.nestedSchema = nestedSchema;
    }

    /**
     * Get the output port.
     *
     * @return the port.
     */
    public String getPort() {
        return port;
    }
}
