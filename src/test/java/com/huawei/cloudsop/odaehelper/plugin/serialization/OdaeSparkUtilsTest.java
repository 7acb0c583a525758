/*
 * Runs the Spark helpers on one local, single-threaded Spark session shared by every test: records
 * to DataFrames and back, SQL over a temp view, casting to an output schema, broadcast values, a
 * CSV load into a table, a partitioner loaded by class name, and schema conversion both ways. The
 * session is started once before all tests, bound to loopback with the web UI off, one shuffle
 * partition and a warehouse under a temp directory. After all tests it is stopped, the active and
 * default sessions are cleared, and the directory is deleted. Tests share the session, so table
 * and view names must not clash.
 */
package com.huawei.cloudsop.odaehelper.plugin.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.cloudsop.odaehelper.plugin.enums.HiveDatasetConfigType;
import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaField;
import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaFieldType;
import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.cloudsop.odaehelper.schema.Schema;
import com.huawei.cloudsop.odaehelper.schema.converter.SchemaConverter;
import com.huawei.cloudsop.odaehelper.spark.IPartitioner;
import com.huawei.cloudsop.odaehelper.spark.PartitionerFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.spark.Partitioner;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.broadcast.Broadcast;
import org.apache.spark.sql.AnalysisException;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.SparkSession;
import org.apache.spark.sql.types.DataTypes;
import org.apache.spark.sql.types.StructType;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import scala.Tuple2;

/**
 * The Spark helpers (SparkUtils, PartitionerFactory, SchemaConverter) on one local Spark
 * session.
 */
class OdaeSparkUtilsTest {
    /**
     * Four fields: name, age, a string array of tags and a nested address record holding city.
     */
    private static final SchemaField[] PERSON = {
        new SchemaField("name", SchemaFieldType.STRING),
        new SchemaField("age", SchemaFieldType.INTEGER),
        new SchemaField("tags", SchemaFieldType.ARRAY, new SchemaField[] {new SchemaField("items", SchemaFieldType.STRING)}),
        new SchemaField("address", SchemaFieldType.RECORD, new SchemaField[] {new SchemaField("city", SchemaFieldType.STRING)})
    };

    /**
     * The Spark type PERSON must map to: INTEGER becomes INT, the array becomes ARRAY<STRING> and
     * the record a STRUCT.
     */
    private static final StructType PERSON_TYPE =
            StructType.fromDDL("name STRING, age INT, tags ARRAY<STRING>, address STRUCT<city: STRING>");

    private static File tempDir;

    private static SparkSession spark;

    private static JavaSparkContext jsc;

    @BeforeAll
    static void startSpark() throws IOException {
        // A directory created by hand, since it must live as long as the static session; stopSpark
        // deletes it.
        tempDir = Files.createTempDirectory("odae-spark").toFile();
        spark = SparkSession.builder()
                .master("local[1]")
                .appName("odae-spark-test")
                .config("spark.driver.host", "127.0.0.1")
                .config("spark.driver.bindAddress", "127.0.0.1")
                .config("spark.ui.enabled", "false")
                .config("spark.sql.shuffle.partitions", "1")
                .config("spark.sql.warehouse.dir", new File(tempDir, "warehouse").toURI().toString())
                .getOrCreate();
        // Java view of the session's context, used for parallelize.
        jsc = JavaSparkContext.fromSparkContext(spark.sparkContext());
    }

    @AfterAll
    static void stopSpark() throws IOException {
        spark.stop();
        // Clearing both sessions stops a later getOrCreate in the same JVM from returning this
        // stopped one.
        SparkSession.clearActiveSession();
        SparkSession.clearDefaultSession();
        FileUtils.deleteDirectory(tempDir);
    }

    /**
     * Two people; the nested address is given as a positional value array.
     */
    private static List<StructuredRecord> people() {
        return Arrays.asList(
                StructuredRecord.create(PERSON, new Object[] {"ann", 31, List.of("a", "b"), new Object[] {"x"}}),
                StructuredRecord.create(PERSON, new Object[] {"bob", 25, List.of(), new Object[] {"y"}}));
    }

    @Test
    void recordsGoToRowsQueriedBySqlAndBack() {
        // INT64 maps to LongType; RECORD has no single Spark type and is refused.
        assertEquals(DataTypes.LongType, SparkUtils.getDataType(SchemaFieldType.INT64));
        assertEquals(PERSON_TYPE, SparkUtils.toStructType(PERSON));
        assertThrows(IllegalArgumentException.class, () -> SparkUtils.getDataType(SchemaFieldType.RECORD));

        Dataset<Row> rows = SparkUtils.toDataset(jsc.parallelize(people()), Schema.parser().parse(PERSON));
        assertEquals(PERSON_TYPE, rows.schema());
        // The view name is what the SQL query below refers to.
        rows.createOrReplaceTempView("odae_person");
        // Only ann is older than 30, with city x and two tags, hence [[ann,x,2]].
        List<Row> old = SparkUtils.doSQL("SELECT name, address.city, size(tags) FROM odae_person WHERE age > 30")
                .collectAsList();
        assertEquals("[[ann,x,2]]", old.toString());

        // Converting the rows back gives the same JSON as the input records, so the round trip
        // loses nothing.
        List<String> back = SparkUtils.toJavaRDD(rows, PERSON).map(StructuredRecord::toJSON).collect();
        assertEquals(people().stream().map(StructuredRecord::toJSON).collect(Collectors.toList()), back);

        List<StructuredRecord> kept = SparkUtils.toJavaRDDByStructuredRecord(
                SparkUtils.toDatasetStructuredRecord(jsc.parallelize(people()), Schema.parser().parse(PERSON)),
                Schema.parser().parse(PERSON)).collect();
        assertEquals("bob", kept.get(1).getString("name"));

        // A DATE field goes to a Spark row and back still printing as 2024-01-02.
        SchemaField[] visit = {new SchemaField("day", SchemaFieldType.DATE)};
        Dataset<Row> days = SparkUtils.toDataset(jsc.parallelize(List.of(
                StructuredRecord.create(visit, new Object[] {java.sql.Date.valueOf("2024-01-02")}))), visit);
        assertEquals("2024-01-02", SparkUtils.toJavaRDD(days, visit).first().get("day").toString());
    }

    @Test
    void transformCastsToTheOutputSchemaAndBroadcastReachesTasks() {
        // The output schema reorders columns and widens age to BIGINT, so the first column of the
        // first row is 31 as a long.
        SchemaField[] out = {new SchemaField("age", SchemaFieldType.LONG), new SchemaField("name", SchemaFieldType.STRING)};
        Dataset<Row> rows = SparkUtils.transform(SparkUtils.toDataset(jsc.parallelize(people()), PERSON), out);
        assertEquals(StructType.fromDDL("age BIGINT, name STRING"), rows.schema());
        assertEquals(31L, rows.first().getLong(0));

        JavaRDD<StructuredRecord> records = SparkUtils.transform(jsc.parallelize(people()), Schema.parser().parse(out));
        assertEquals("{\"age\":31,\"name\":\"ann\"}", records.first().toJSON());
        SchemaField[] text = {new SchemaField("age", SchemaFieldType.STRING)};
        // Casting age to STRING gives the text "31".
        assertEquals("{\"age\":\"31\"}", SparkUtils.transform(jsc.parallelize(people()), text).first().toJSON());

        // The broadcast map is read inside the task through value(), mapping each name to its
        // nickname.
        Broadcast<Map<String, String>> nicknames = SparkUtils.broadcast(Map.of("ann", "annie", "bob", "bobby"));
        assertEquals(List.of("annie", "bobby"),
                records.map(record -> nicknames.value().get(record.getString("name"))).collect());
    }

    @Test
    void loadDataToHiveFromHdfsAppendsOrOverwritesTheTable() throws IOException {
        // Plain parquet table in the temp warehouse; its name is not used elsewhere.
        SparkUtils.doSQL("CREATE TABLE default.odae_visit (id INT, city STRING) USING parquet");
        File files = new File(tempDir, "visits");
        // One CSV file with two ";"-separated lines and no header.
        FileUtils.writeStringToFile(new File(files, "part-1.csv"), "1;x\n2;y\n", StandardCharsets.UTF_8);
        Map<HiveDatasetConfigType, String> config = new EnumMap<>(HiveDatasetConfigType.class);
        config.put(HiveDatasetConfigType.HDFS_PATH, files.getPath());
        config.put(HiveDatasetConfigType.DATABASE, "default");
        config.put(HiveDatasetConfigType.TABLE, "odae_visit");
        config.put(HiveDatasetConfigType.FILE_FORMAT, "csv");
        config.put(HiveDatasetConfigType.FIELD_DELIMITER, ";");

        // Two loads without overwrite append: 4 rows, and ids 1+2+1+2 sum to 6.
        SparkUtils.loadDataToHiveFromHdfs(config);
        SparkUtils.loadDataToHiveFromHdfs(config);
        assertEquals("[[4,6]]", SparkUtils.doSQL("SELECT count(*), sum(id) FROM odae_visit").collectAsList().toString());

        // With OVERWRITE set, the load replaces the four rows with the file's two.
        config.put(HiveDatasetConfigType.OVERWRITE, "true");
        SparkUtils.loadDataToHiveFromHdfs(config);
        assertEquals("[[1,x], [2,y]]", SparkUtils.doSQL("SELECT * FROM odae_visit ORDER BY id").collectAsList().toString());

        // Loading into a table that does not exist throws AnalysisException.
        config.put(HiveDatasetConfigType.TABLE, "odae_missing");
        assertThrows(AnalysisException.class, () -> SparkUtils.loadDataToHiveFromHdfs(config));
    }

    @Test
    void partitionerFactoryBuildsTheCallersPartitioner() {
        // The factory creates the partitioner by class name through the given class loader.
        IPartitioner partitioner = PartitionerFactory.getPartitioner(OdaeCityPartitioner.class.getName(),
                OdaeSparkUtilsTest.class.getClassLoader());
        // Keys "y,x" give city y partition 0 and city x partition 1, so bob (y) lands first and
        // ann (x) second.
        partitioner.init(Map.of("keys", "y,x"));
        // glom returns each partition's contents as one list, in partition order.
        List<List<Tuple2<Object, StructuredRecord>>> parts = jsc.parallelize(people())
                .mapToPair(record -> new Tuple2<>(partitioner.getKey(record), record))
                .partitionBy(new SparkPartitioner(partitioner))
                .glom()
                .collect();
        assertEquals("bob", parts.get(0).get(0)._2().getString("name"));
        assertEquals("ann", parts.get(1).get(0)._2().getString("name"));

        // A class that is not an IPartitioner is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> PartitionerFactory.getPartitioner(String.class.getName(), OdaeSparkUtilsTest.class.getClassLoader()));
    }

    @Test
    void schemaConverterGoesBothWays() {
        // The same person schema built with the builder; the converter must give PERSON_TYPE and
        // read it back to an equal schema string.
        Schema schema = Schema.builder()
                .addStringField("name")
                .addIntField("age")
                .addField("tags", Schema.createArray(Schema.create(SchemaFieldType.STRING), Map.of(), "", ""))
                .addField("address", Schema.builder().addStringField("city").build())
                .build();
        SchemaConverter.Converter<StructType> converter = SchemaConverter.createSparkConverter();
        assertEquals(PERSON_TYPE, converter.to(schema));
        assertEquals(schema.toString(), converter.from(PERSON_TYPE).toString());
        // A DECIMAL column comes back as a NUMBER field.
        assertEquals(SchemaFieldType.NUMBER,
                converter.from(StructType.fromDDL("n DECIMAL(10,2)")).getField("n").getType().getSchemaFieldType());
    }

    /**
     * A caller's partitioner: one partition per city listed in "keys".
     */
    public static class OdaeCityPartitioner extends IPartitioner {
        private static final long serialVersionUID = 1L;

        /**
         * Set only by init, which must run before numPartitions or getPartition.
         */
        private List<String> keys;

        public OdaeCityPartitioner() {
        }

        @Override
        public int numPartitions() {
            return keys.size();
        }

        @Override
        public void init(Map<String, String> partitionDesc) {
            // Splits "keys" on commas; the order of the list is the partition numbering.
            keys = Arrays.asList(partitionDesc.get("keys").split(","));
        }

        @Override
        public Object getKey(StructuredRecord value) {
            // Partitions by the city of the nested address.
            return value.getRecord("address").getString("city");
        }

        @Override
        public int getPartition(Object key) {
            // The key's position in the list is its partition number.
            return keys.indexOf(key);
        }

        @Override
        public String[] getParitionKeys() {
            return keys.toArray(new String[0]);
        }
    }

    /**
     * How a Spark job hands an IPartitioner to Spark.
     */
    private static class SparkPartitioner extends Partitioner {
        /**
         * Adapter that lets Spark call an IPartitioner; Spark serializes it to the tasks, and the
         * wrapped partitioner goes along with it.
         */
        private static final long serialVersionUID = 1L;

        private final IPartitioner partitioner;

        SparkPartitioner(IPartitioner partitioner) {
            this.partitioner = partitioner;
        }

        @Override
        public int numPartitions() {
            return partitioner.numPartitions();
        }

        @Override
        public int getPartition(Object key) {
            return partitioner.getPartition(key);
        }
    }
}
