package com.huawei.cloudsop.odaehelper.plugin.schema;

import java.util.Locale;

/**
 * 字段类型. The JSON type name of each constant is its name in lower case.
 */
public enum SchemaFieldType {
    STRING,
    BYTES,
    INTEGER,
    LONG,
    FLOAT,
    DOUBLE,
    BOOLEAN,
    CLOB,
    DATE,
    DATETIME,
    TIMESTAMP,
    NUMBER,
    OBJECT,
    INT8,
    INT32,
    FLOAT32,
    INT64,
    FLOAT64,
    RECORD,
    ARRAY,
    ENUM;

    /**
     * 类型在JSON中的名称.
     *
     * @param type 类型
     * @return JSON名称, such as "string", "record", "array" or "enum"
     */
    public static String convertEnum(SchemaFieldType type) {
        return type.name().toLowerCase(Locale.ROOT);
    }
}
