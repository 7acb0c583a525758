// Stand-in support for the runtime's dataset services: the local data folder (-Dodae.data.dir or $ODAE_DATA_DIR), dataset configs from DatasetHelper and column value conversion.
package com.huawei.cloudsop.odaehelper.api.conn.helper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.cloudsop.odaehelper.api.conn.DatasetHelper;
import com.huawei.cloudsop.odaehelper.api.exception.DatasetNotFoundException;
import com.huawei.cloudsop.odaehelper.api.exception.ServerException;
import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaFieldType;
import com.huawei.cloudsop.odaehelper.schema.Field;
import com.huawei.cloudsop.odaehelper.schema.Schema;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;

public final class LocalDatasets {
    /**
     * System property naming the folder that holds file, blob and custom datasets.
     */
    public static final String DATA_DIR_PROPERTY = "odae.data.dir";

    /**
     * Environment variable read when the system property is not set.
     */
    public static final String DATA_DIR_ENV = "ODAE_DATA_DIR";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private LocalDatasets() {
    }

    /**
     * @param kind folder of one kind of store: file, custom or blob
     * @param name dataset or blob name
     * @return the folder of that dataset, created when missing
     * @throws ServerException when no data folder is set or it cannot be created
     */
    public static File folder(String kind, String name) throws ServerException {
        String root = System.getProperty(DATA_DIR_PROPERTY);
        if (StringUtils.isBlank(root)) {
            root = System.getenv(DATA_DIR_ENV);
        }
        if (StringUtils.isBlank(root)) {
            throw new ServerException("No data folder: set -D" + DATA_DIR_PROPERTY + " or $" + DATA_DIR_ENV);
        }
        File folder = new File(new File(root, kind), name);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new ServerException("Can not create data folder " + folder);
        }
        return folder;
    }

    /**
     * @param name dataset name
     * @param type dataset type, null for any
     * @param partPolicy partition policy, null for any
     * @return the configs DatasetHelper holds for the dataset
     * @throws DatasetNotFoundException when there is no such dataset
     */
    public static JsonNode configs(String name, String type, String partPolicy) throws DatasetNotFoundException {
        String configs = DatasetHelper.get(name, type, partPolicy);
        if (configs.isEmpty()) {
            throw new DatasetNotFoundException("Dataset not found: " + name);
        }
        try {
            return MAPPER.readTree(configs);
        } catch (IOException e) {
            throw new DatasetNotFoundException("Dataset " + name + " has bad configs: " + e.getMessage());
        }
    }

    /**
     * @param configs dataset configs
     * @return the record schema under "schema", null when there is none
     */
    public static Schema schema(JsonNode configs) {
        JsonNode schema = configs.get("schema");
        return schema == null ? null : Schema.parser().parse(schema.toString());
    }

    /**
     * The record schema of a dataset, for the format conversions.
     *
     * @param dataset dataset name
     * @return its schema
     * @throws DatasetNotFoundException when the dataset is unknown
     * @throws ServerException when it has no flat record schema
     */
    public static Schema flatSchema(String dataset) throws ServerException, DatasetNotFoundException {
        Schema schema = schema(configs(dataset, null, null));
        if (schema == null || !schema.isRecordSchema()) {
            throw new ServerException("Dataset " + dataset + " has no record schema");
        }
        for (Field field : schema.getFields()) {
            if (!field.getType().isPrimitiveSchema()) {
                throw new ServerException("Column " + field.getName() + " of " + dataset + " is not a plain type");
            }
        }
        return schema;
    }

    /**
     * Converts a value (a number, text or bytes) to the Java type that holds the column type:
     * Integer, Long, Float, Double, Boolean, byte[] or String (text, dates, enums).
     *
     * @param type column type
     * @param value value, may be null
     * @return the converted value, null for null or empty text in a non-text column
     */
    public static Object convert(SchemaFieldType type, Object value) {
        if (value == null) {
            return null;
        }
        if (type == SchemaFieldType.BYTES) {
            if (value instanceof ByteBuffer) {
                ByteBuffer buffer = ((ByteBuffer) value).duplicate();
                byte[] bytes = new byte[buffer.remaining()];
                buffer.get(bytes);
                return bytes;
            }
            return value instanceof byte[] ? value : value.toString().getBytes(StandardCharsets.UTF_8);
        }
        if (javaType(type) == String.class) {
            return value.toString();
        }
        String text = value.toString().trim();
        if (!(value instanceof Number) && text.isEmpty()) {
            return null;
        }
        switch (type) {
            case INT8:
            case INTEGER:
            case INT32:
                return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(text);
            case LONG:
            case INT64:
            case TIMESTAMP:
                return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(text);
            case FLOAT:
            case FLOAT32:
                return value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(text);
            case DOUBLE:
            case FLOAT64:
            case NUMBER:
                return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(text);
            default:
                return value instanceof Boolean ? value : Boolean.valueOf(text);
        }
    }

    /**
     * @param type column type
     * @return the Java type convert gives for it
     */
    public static Class<?> javaType(SchemaFieldType type) {
        switch (type) {
            case INT8:
            case INTEGER:
            case INT32:
                return Integer.class;
            case LONG:
            case INT64:
            case TIMESTAMP:
                return Long.class;
            case FLOAT:
            case FLOAT32:
                return Float.class;
            case DOUBLE:
            case FLOAT64:
            case NUMBER:
                return Double.class;
            case BOOLEAN:
                return Boolean.class;
            case BYTES:
                return byte[].class;
            default:
                return String.class;
        }
    }
}
