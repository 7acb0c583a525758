// Stand-in for the platform's SparkSchemaConverterImpl: Schema to Spark StructType and back.
package com.huawei.cloudsop.odaehelper.schema.converter;

import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaField;
import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaFieldType;
import com.huawei.cloudsop.odaehelper.plugin.serialization.SparkUtils;
import com.huawei.cloudsop.odaehelper.schema.Schema;

import org.apache.spark.sql.types.ArrayType;
import org.apache.spark.sql.types.DataType;
import org.apache.spark.sql.types.DataTypes;
import org.apache.spark.sql.types.DecimalType;
import org.apache.spark.sql.types.StructField;
import org.apache.spark.sql.types.StructType;

public class SparkSchemaConverterImpl implements SchemaConverter.Converter<StructType> {
    /**
     * Name of the nested field that describes the items of an array.
     */
    private static final String ITEMS = "items";

    public SparkSchemaConverterImpl() {
    }

    /**
     * Each Spark type becomes the field type that SparkUtils maps to it (text to STRING,
     * timestamps to TIMESTAMP, decimals to NUMBER, shorts to INTEGER).
     */
    @Override
    public Schema from(StructType fromSchema) {
        return Schema.parser().parse(toFields(fromSchema));
    }

    @Override
    public StructType to(Schema schema) {
        return SparkUtils.toStructType(schema);
    }

    private SchemaField[] toFields(StructType struct) {
        StructField[] structFields = struct.fields();
        SchemaField[] fields = new SchemaField[structFields.length];
        for (int i = 0; i < structFields.length; i++) {
            fields[i] = toField(structFields[i].name(), structFields[i].dataType());
        }
        return fields;
    }

    private SchemaField toField(String name, DataType dataType) {
        if (dataType instanceof StructType) {
            return new SchemaField(name, SchemaFieldType.RECORD, toFields((StructType) dataType));
        }
        if (dataType instanceof ArrayType) {
            return new SchemaField(name, SchemaFieldType.ARRAY,
                    new SchemaField[] {toField(ITEMS, ((ArrayType) dataType).elementType())});
        }
        if (dataType instanceof DecimalType) {
            return new SchemaField(name, SchemaFieldType.NUMBER);
        }
        return new SchemaField(name, typeOf(dataType));
    }

    private SchemaFieldType typeOf(DataType dataType) {
        if (DataTypes.StringType.equals(dataType)) {
            return SchemaFieldType.STRING;
        } else if (DataTypes.BinaryType.equals(dataType)) {
            return SchemaFieldType.BYTES;
        } else if (DataTypes.IntegerType.equals(dataType) || DataTypes.ShortType.equals(dataType)) {
            return SchemaFieldType.INTEGER;
        } else if (DataTypes.LongType.equals(dataType)) {
            return SchemaFieldType.LONG;
        } else if (DataTypes.FloatType.equals(dataType)) {
            return SchemaFieldType.FLOAT;
        } else if (DataTypes.DoubleType.equals(dataType)) {
            return SchemaFieldType.DOUBLE;
        } else if (DataTypes.ByteType.equals(dataType)) {
            return SchemaFieldType.INT8;
        } else if (DataTypes.BooleanType.equals(dataType)) {
            return SchemaFieldType.BOOLEAN;
        } else if (DataTypes.DateType.equals(dataType)) {
            return SchemaFieldType.DATE;
        } else if (DataTypes.TimestampType.equals(dataType)) {
            return SchemaFieldType.TIMESTAMP;
        }
        throw new IllegalArgumentException("No field type for Spark type " + dataType.simpleString());
    }
}
