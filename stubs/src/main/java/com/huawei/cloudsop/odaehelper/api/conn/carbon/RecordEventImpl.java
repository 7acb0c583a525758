// Stand-in for the runtime's record event: values in schema order, handed out as CSV values, JSON or a map by field name.
package com.huawei.cloudsop.odaehelper.api.conn.carbon;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.cloudsop.odaehelper.api.exception.ServerException;
import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaField;
import com.huawei.cloudsop.odaehelper.schema.Field;
import com.huawei.cloudsop.odaehelper.schema.Schema;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class RecordEventImpl extends RecordEvent {
    private static final long serialVersionUID = 3958861327214316512L;

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private Schema schema;

    private final Object[] values;

    public RecordEventImpl(Schema schema, Object[] values) {
        this.schema = schema;
        this.values = values;
    }

    @Override
    public Object[] toCSV() {
        return values.clone();
    }

    /**
     * @return a JSON object text by field name, or a JSON array text of the values once the schema is cleared
     */
    @Override
    public Object toJSON() {
        try {
            return MAPPER.writeValueAsString(schema == null ? Arrays.asList(values) : byName(schema));
        } catch (JsonProcessingException e) {
            throw new IllegalStateException("Record to JSON failed", e);
        }
    }

    /**
     * @return the values of the given schema's fields, null for a field this record lacks
     */
    @Override
    public Map<String, Object> toMap(Schema target) throws ServerException {
        if (schema == null) {
            throw new ServerException("The record's schema was cleared");
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Field field : target.getFields()) {
            map.put(field.getName(), byName(schema).get(field.getName()));
        }
        return map;
    }

    @Override
    public SchemaField[] getSchema() {
        return schema == null ? null : Schema.parser().parse(schema);
    }

    @Override
    public void clearSchema() {
        schema = null;
    }

    @Override
    public Schema getNestedSchema() {
        return schema;
    }

    private Map<String, Object> byName(Schema own) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < values.length; i++) {
            map.put(own.getField(i).getName(), values[i]);
        }
        return map;
    }
}
