/*
 * Converts between the plugin's record and schema types and Spark types, runs SQL, broadcasts
 * values and loads Hive data. Each public static method gets an ISparkUtil implementation through
 * getSparkUtilProxy, passes its arguments on unchanged and returns what that implementation
 * returns. The only shared state is the static sparkUtilProxyGlobal field, which is filled on the
 * first call and then reused, so callers need no call order as long as the implementation class
 * can be loaded. Most conversions are overloaded for both a flat SchemaField array and a nested
 * Schema, the two schema forms a StructuredRecord can hold.
 */
package com.huawei.cloudsop.odaehelper.plugin.serialization;

import com.huawei.cloudsop.odaehelper.ProxyObjectUtil;
import com.huawei.cloudsop.odaehelper.plugin.enums.HiveDatasetConfigType;
import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaField;
import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaFieldType;
import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.cloudsop.odaehelper.schema.Schema;

import java.util.Map;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.broadcast.Broadcast;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.types.DataType;
import org.apache.spark.sql.types.StructType;

/**
 * Static facade: every call is handed to an implementation loaded by class name, and this class
 * holds no Spark state of its own.
 */
public final class SparkUtils {

    /**
     * A private constructor prevents instances; only the static methods are meant to be used.
     */
    private SparkUtils() {
    }

    /**
     * Mapping a SchemaFieldType to a Spark DataType happens in the implementation, so an unmapped
     * or null type is handled there and not here.
     */
    public static DataType getDataType(SchemaFieldType type) {
        ISparkUtil sparkUtilProxy = getSparkUtilProxy();
        return sparkUtilProxy.getDataType(type);
    }

    /**
     * No null or empty check is made on the field array here, unlike the StructuredRecord
     * constructors, which reject both.
     */
    public static StructType toStructType(SchemaField[] inputSchema) {
        ISparkUtil sparkUtilProxy = getSparkUtilProxy();
        return sparkUtilProxy.toStructType(inputSchema);
    }

    public static StructType toStructType(Schema schema) {
        ISparkUtil sparkUtilProxy = getSparkUtilProxy();
        return sparkUtilProxy.toStructType(schema);
    }

    /**
     * The schema comes as a separate argument, apart from the schemas the records carry, and how
     * any mismatch between them is treated is left to the implementation.
     */
    public static Dataset<Row> toDataset(JavaRDD<StructuredRecord> rdd, SchemaField[] schema) {
        ISparkUtil sparkUtilProxy = getSparkUtilProxy();
        return sparkUtilProxy.toDataset(rdd, schema);
    }

    public static Dataset<Row> toDataset(JavaRDD<StructuredRecord> rdd, Schema schema) {
        ISparkUtil sparkUtilProxy = getSparkUtilProxy();
        return sparkUtilProxy.toDataset(rdd, schema);
    }

    /**
     * Unlike toDataset, the element type stays StructuredRecord instead of Row, and only the
     * nested Schema form is offered.
     */
    public static Dataset<StructuredRecord> toDatasetStructuredRecord(JavaRDD<StructuredRecord> rdd, Schema schema) {
        ISparkUtil sparkUtilProxy = getSparkUtilProxy();
        return sparkUtilProxy.toDatasetStructuredRecord(rdd, schema);
    }

    /**
     * The SQL text goes through as is, so parsing, execution and any error come from the
     * implementation.
     */
    public static Dataset<Row> doSQL(String sqlStr) {
        ISparkUtil sparkUtilProxy = getSparkUtilProxy();
        return sparkUtilProxy.doSQL(sqlStr);
    }

    /**
     * This is the reverse direction of toDataset: rows go back to records under the given schema.
     */
    public static JavaRDD<StructuredRecord> toJavaRDD(Dataset<Row> rows, SchemaField[] schema) {
        ISparkUtil sparkUtilProxy = getSparkUtilProxy();
        return sparkUtilProxy.toJavaRDD(rows, schema);
    }

    public static JavaRDD<StructuredRecord> toJavaRDD(Dataset<Row> rows, Schema schema) {
        ISparkUtil sparkUtilProxy = getSparkUtilProxy();
        return sparkUtilProxy.toJavaRDD(rows, schema);
    }

    /**
     * The public name differs from the interface method it calls, toJavaRDDStructuredRecord; keep
     * the two in step when renaming.
     */
    public static JavaRDD<StructuredRecord> toJavaRDDByStructuredRecord(Dataset<StructuredRecord> rows, Schema schema) {
        ISparkUtil sparkUtilProxy = getSparkUtilProxy();
        return sparkUtilProxy.toJavaRDDStructuredRecord(rows, schema);
    }

    /**
     * The four transform overloads share one name and differ by input and schema type, so the
     * result type, Dataset or JavaRDD, follows the input type.
     */
    public static Dataset<Row> transform(Dataset<Row> input, SchemaField[] outputSchema) {
        ISparkUtil sparkUtilProxy = getSparkUtilProxy();
        return sparkUtilProxy.transform(input, outputSchema);
    }

    public static Dataset<Row> transform(Dataset<Row> input, Schema outputSchema) {
        ISparkUtil sparkUtilProxy = getSparkUtilProxy();
        return sparkUtilProxy.transform(input, outputSchema);
    }

    public static JavaRDD<StructuredRecord> transform(JavaRDD<StructuredRecord> input, SchemaField[] outputSchema) {
        ISparkUtil sparkUtilProxy = getSparkUtilProxy();
        return sparkUtilProxy.transform(input, outputSchema);
    }

    public static JavaRDD<StructuredRecord> transform(JavaRDD<StructuredRecord> input, Schema outputSchema) {
        ISparkUtil sparkUtilProxy = getSparkUtilProxy();
        return sparkUtilProxy.transform(input, outputSchema);
    }

    /**
     * The value goes to the implementation unchanged; creating the broadcast is done there.
     */
    public static <T> Broadcast<T> broadcast(T value) {
        ISparkUtil sparkUtilProxy = getSparkUtilProxy();
        return sparkUtilProxy.broadcast(value);
    }

    /**
     * Named loadDataToHiveFromHdfs here but calls loadFileToHiveFromHdfs; the map keys are the
     * HiveDatasetConfigType constants.
     */
    public static void loadDataToHiveFromHdfs(Map<HiveDatasetConfigType, String> configMap) {
        ISparkUtil sparkUtilProxy = getSparkUtilProxy();
        sparkUtilProxy.loadFileToHiveFromHdfs(configMap);
    }

    /* ----------------------------------------------------
     * Default Implementation
     * ---------------------------------------------------- */

    private static ISparkUtil sparkUtilProxyGlobal;

    /**
     * Lazy lookup on first use; later calls reuse the stored proxy.
     */
    private static ISparkUtil getSparkUtilProxy() {
        if (sparkUtilProxyGlobal == null) {
            // Resolved by this fully qualified name, so renaming or moving SparkUtilsImpl breaks
            // every method above.
            sparkUtilProxyGlobal = ProxyObjectUtil.getProxyObject("com.huawei.cloudsop.odaehelper.plugin.serialization.SparkUtilsImpl");
        }
        return sparkUtilProxyGlobal;
    }

    /**
     * Package-private contract for the loaded implementation; each public static method maps to
     * one method here.
     */
    interface ISparkUtil {

        /**
         * Callers reach the implementation only through this interface, so each signature here
         * must stay in step with the public static method that calls it.
         */
        DataType getDataType(SchemaFieldType schemaFieldType);

        StructType toStructType(SchemaField[] schemaCustom);

        StructType toStructType(Schema schemaCustom);

        Dataset<Row> toDataset(JavaRDD<StructuredRecord> rdd, SchemaField[] schemaCustom);

        Dataset<Row> toDataset(JavaRDD<StructuredRecord> rdd, Schema schemaCustom);

        Dataset<StructuredRecord> toDatasetStructuredRecord(JavaRDD<StructuredRecord> rdd, Schema schemaCustom);

        Dataset<Row> doSQL(String sql);

        JavaRDD<StructuredRecord> toJavaRDD(Dataset<Row> dataset, SchemaField[] schemaCustom);

        JavaRDD<StructuredRecord> toJavaRDD(Dataset<Row> dataset, Schema schemaCustom);

        /**
         * This takes a Dataset of records rather than rows, which makes it the way back from
         * toDatasetStructuredRecord.
         */
        JavaRDD<StructuredRecord> toJavaRDDStructuredRecord(Dataset<StructuredRecord> dataset, Schema schemaCustom);

        Dataset<Row> transform(Dataset<Row> dataset, SchemaField[] schemaCustom);

        Dataset<Row> transform(Dataset<Row> dataset, Schema schemaCustom);

        JavaRDD<StructuredRecord> transform(JavaRDD<StructuredRecord> javaRDD, SchemaField[] schemaCustom);

        JavaRDD<StructuredRecord> transform(JavaRDD<StructuredRecord> javaRDD, Schema schemaCustom);

        <T> Broadcast<T> broadcast(T broadObj);

        /**
         * Keys are HiveDatasetConfigType constants, so callers can pass only the configuration
         * keys that the enum defines.
         */
        void loadFileToHiveFromHdfs(Map<HiveDatasetConfigType, String> optionsConfig);
    }

}
