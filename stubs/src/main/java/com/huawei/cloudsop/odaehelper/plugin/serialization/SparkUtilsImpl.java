// Stand-in for the platform's SparkUtilsImpl: Spark types, rows and records, SQL, broadcast and table loads on the active SparkSession.
package com.huawei.cloudsop.odaehelper.plugin.serialization;

import com.huawei.cloudsop.odaehelper.plugin.enums.HiveDatasetConfigType;
import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaField;
import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaFieldType;
import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.cloudsop.odaehelper.schema.Schema;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.broadcast.Broadcast;
import org.apache.spark.sql.Column;
import org.apache.spark.sql.DataFrameReader;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Encoders;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.RowFactory;
import org.apache.spark.sql.SaveMode;
import org.apache.spark.sql.SparkSession;
import org.apache.spark.sql.functions;
import org.apache.spark.sql.types.DataType;
import org.apache.spark.sql.types.DataTypes;
import org.apache.spark.sql.types.DecimalType;
import org.apache.spark.sql.types.StructField;
import org.apache.spark.sql.types.StructType;

import scala.collection.Iterator;
import scala.collection.Seq;

public class SparkUtilsImpl implements SparkUtils.ISparkUtil {
    public SparkUtilsImpl() {
    }

    /**
     * Spark type of a flat field type. RECORD and ARRAY need their nested fields (toStructType);
     * ENUM, CLOB and OBJECT values are kept as text.
     */
    @Override
    public DataType getDataType(SchemaFieldType schemaFieldType) {
        switch (schemaFieldType) {
            case STRING:
            case CLOB:
            case ENUM:
            case OBJECT:
                return DataTypes.StringType;
            case BYTES:
                return DataTypes.BinaryType;
            case INTEGER:
            case INT32:
                return DataTypes.IntegerType;
            case LONG:
            case INT64:
                return DataTypes.LongType;
            case FLOAT:
            case FLOAT32:
                return DataTypes.FloatType;
            case DOUBLE:
            case FLOAT64:
                return DataTypes.DoubleType;
            case INT8:
                return DataTypes.ByteType;
            case BOOLEAN:
                return DataTypes.BooleanType;
            case DATE:
                return DataTypes.DateType;
            case DATETIME:
            case TIMESTAMP:
                return DataTypes.TimestampType;
            case NUMBER:
                return DecimalType.SYSTEM_DEFAULT();
            default:
                throw new IllegalArgumentException("No Spark type for " + schemaFieldType + " without its fields");
        }
    }

    @Override
    public StructType toStructType(SchemaField[] schemaCustom) {
        StructField[] structFields = new StructField[schemaCustom.length];
        for (int i = 0; i < schemaCustom.length; i++) {
            structFields[i] = DataTypes.createStructField(schemaCustom[i].getName(), dataTypeOf(schemaCustom[i]), true);
        }
        return DataTypes.createStructType(structFields);
    }

    @Override
    public StructType toStructType(Schema schemaCustom) {
        return toStructType(Schema.parser().parse(schemaCustom));
    }

    @Override
    public Dataset<Row> toDataset(JavaRDD<StructuredRecord> rdd, SchemaField[] schemaCustom) {
        JavaRDD<Row> rows = rdd.map(record -> toRow(record, schemaCustom));
        return SparkSession.active().createDataFrame(rows, toStructType(schemaCustom));
    }

    @Override
    public Dataset<Row> toDataset(JavaRDD<StructuredRecord> rdd, Schema schemaCustom) {
        return toDataset(rdd, Schema.parser().parse(schemaCustom));
    }

    /**
     * The records are first brought to the given schema; each is kept whole, Java-serialized.
     */
    @Override
    public Dataset<StructuredRecord> toDatasetStructuredRecord(JavaRDD<StructuredRecord> rdd, Schema schemaCustom) {
        return SparkSession.active()
                .createDataset(transform(rdd, schemaCustom).rdd(), Encoders.javaSerialization(StructuredRecord.class));
    }

    @Override
    public Dataset<Row> doSQL(String sql) {
        return SparkSession.active().sql(sql);
    }

    @Override
    public JavaRDD<StructuredRecord> toJavaRDD(Dataset<Row> dataset, SchemaField[] schemaCustom) {
        return dataset.javaRDD().map(row -> StructuredRecord.create(schemaCustom, valuesOf(row, schemaCustom)));
    }

    @Override
    public JavaRDD<StructuredRecord> toJavaRDD(Dataset<Row> dataset, Schema schemaCustom) {
        SchemaField[] fields = Schema.parser().parse(schemaCustom);
        return dataset.javaRDD().map(row -> StructuredRecord.create(schemaCustom, valuesOf(row, fields)));
    }

    @Override
    public JavaRDD<StructuredRecord> toJavaRDDStructuredRecord(Dataset<StructuredRecord> dataset, Schema schemaCustom) {
        return transform(dataset.javaRDD(), schemaCustom);
    }

    /**
     * Selects the schema's columns by name, each cast to its Spark type.
     */
    @Override
    public Dataset<Row> transform(Dataset<Row> dataset, SchemaField[] schemaCustom) {
        Column[] columns = new Column[schemaCustom.length];
        for (int i = 0; i < schemaCustom.length; i++) {
            String name = schemaCustom[i].getName();
            columns[i] = functions.col(name).cast(dataTypeOf(schemaCustom[i])).as(name);
        }
        return dataset.select(columns);
    }

    @Override
    public Dataset<Row> transform(Dataset<Row> dataset, Schema schemaCustom) {
        return transform(dataset, Schema.parser().parse(schemaCustom));
    }

    /**
     * Rebuilds each record on the given schema from its values of the same names.
     */
    @Override
    public JavaRDD<StructuredRecord> transform(JavaRDD<StructuredRecord> javaRDD, SchemaField[] schemaCustom) {
        return javaRDD.map(record -> StructuredRecord.create(schemaCustom, valuesByName(record, schemaCustom)));
    }

    @Override
    public JavaRDD<StructuredRecord> transform(JavaRDD<StructuredRecord> javaRDD, Schema schemaCustom) {
        SchemaField[] fields = Schema.parser().parse(schemaCustom);
        return javaRDD.map(record -> StructuredRecord.create(schemaCustom, valuesByName(record, fields)));
    }

    @Override
    public <T> Broadcast<T> broadcast(T broadObj) {
        return JavaSparkContext.fromSparkContext(SparkSession.active().sparkContext()).broadcast(broadObj);
    }

    /**
     * Reads the files with the table's own columns and inserts them into the table, appending
     * unless OVERWRITE is "true". The table lives in the session's catalog (Hive when the session
     * has Hive support).
     */
    @Override
    public void loadFileToHiveFromHdfs(Map<HiveDatasetConfigType, String> optionsConfig) {
        SparkSession spark = SparkSession.active();
        String database = optionsConfig.get(HiveDatasetConfigType.DATABASE);
        String table = optionsConfig.get(HiveDatasetConfigType.TABLE);
        String tableName = database == null ? table : database + "." + table;
        DataFrameReader reader = spark.read().schema(spark.table(tableName).schema());
        String format = optionsConfig.get(HiveDatasetConfigType.FILE_FORMAT);
        if (format != null) {
            reader.format(format);
        }
        String delimiter = optionsConfig.get(HiveDatasetConfigType.FIELD_DELIMITER);
        if (delimiter != null) {
            reader.option("sep", delimiter);
        }
        boolean overwrite = Boolean.parseBoolean(optionsConfig.get(HiveDatasetConfigType.OVERWRITE));
        reader.load(optionsConfig.get(HiveDatasetConfigType.HDFS_PATH)).write()
                .mode(overwrite ? SaveMode.Overwrite : SaveMode.Append)
                .insertInto(tableName);
    }

    private DataType dataTypeOf(SchemaField field) {
        if (field.getType() == SchemaFieldType.RECORD) {
            return toStructType(field.getFields());
        }
        if (field.getType() == SchemaFieldType.ARRAY) {
            return DataTypes.createArrayType(dataTypeOf(field.getFields()[0]), true);
        }
        return getDataType(field.getType());
    }

    private static Object[] valuesByName(StructuredRecord record, SchemaField[] fields) {
        Object[] values = new Object[fields.length];
        for (int i = 0; i < fields.length; i++) {
            values[i] = record.get(fields[i].getName());
        }
        return values;
    }

    private static Row toRow(StructuredRecord record, SchemaField[] fields) {
        Object[] values = valuesByName(record, fields);
        for (int i = 0; i < fields.length; i++) {
            values[i] = toSparkValue(fields[i], values[i]);
        }
        return RowFactory.create(values);
    }

    /**
     * A record value in the external form Spark keeps for the field's type.
     */
    private static Object toSparkValue(SchemaField field, Object value) {
        if (value == null) {
            return null;
        }
        switch (field.getType()) {
            case RECORD:
                return toRow((StructuredRecord) value, field.getFields());
            case ARRAY:
                List<Object> items = new ArrayList<>();
                for (Object item : (Collection<?>) value) {
                    items.add(toSparkValue(field.getFields()[0], item));
                }
                return items.toArray();
            case STRING:
            case CLOB:
            case ENUM:
            case OBJECT:
                return value.toString();
            case NUMBER:
                return value instanceof BigDecimal ? value : new BigDecimal(value.toString());
            case DATE:
                return value instanceof java.util.Date && !(value instanceof java.sql.Date)
                        ? new java.sql.Date(((java.util.Date) value).getTime()) : value;
            case DATETIME:
            case TIMESTAMP:
                return value instanceof java.util.Date && !(value instanceof Timestamp)
                        ? new Timestamp(((java.util.Date) value).getTime()) : value;
            default:
                return value;
        }
    }

    /**
     * Values of a row's columns of the fields' names; nested rows become value arrays and Spark
     * sequences lists, as the record factory takes them.
     */
    private static Object[] valuesOf(Row row, SchemaField[] fields) {
        Object[] values = new Object[fields.length];
        for (int i = 0; i < fields.length; i++) {
            values[i] = fromSparkValue(fields[i], row.getAs(fields[i].getName()));
        }
        return values;
    }

    private static Object fromSparkValue(SchemaField field, Object value) {
        if (value instanceof Row) {
            return valuesOf((Row) value, field.getFields());
        }
        if (value instanceof Seq) {
            List<Object> items = new ArrayList<>();
            Iterator<?> it = ((Seq<?>) value).iterator();
            while (it.hasNext()) {
                items.add(fromSparkValue(field.getFields()[0], it.next()));
            }
            return items;
        }
        return value;
    }
}
