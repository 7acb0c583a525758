/*
 * Drives the dataset connection helpers as a job would: a dataset definition is stored through
 * DatasetHelper as JSON, then a connection is opened by dataset name and used to send, read,
 * commit, list, delete, upsert or convert rows. All stored data goes under one JUnit temp
 * directory, which is set as the LocalDatasets data directory property before any test runs, with
 * the earlier value restored afterwards. Tests share that directory, so each one uses its own
 * dataset names. The last two tests check that unknown datasets, wrong types and refused writes
 * throw, and that a refused write leaves the stored file as it was.
 */
package com.huawei.cloudsop.odaehelper.api.conn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.cloudsop.odaehelper.api.conn.blob.FileBlobEvent;
import com.huawei.cloudsop.odaehelper.api.conn.blob.IBlobConn;
import com.huawei.cloudsop.odaehelper.api.conn.carbon.ICarbonDatasetConn;
import com.huawei.cloudsop.odaehelper.api.conn.carbon.ICarbonDatasetConn.SupportConfigKey;
import com.huawei.cloudsop.odaehelper.api.conn.carbon.RecordEvent;
import com.huawei.cloudsop.odaehelper.api.conn.carbon.StreamRecordMetadata;
import com.huawei.cloudsop.odaehelper.api.conn.file.CustomEvent;
import com.huawei.cloudsop.odaehelper.api.conn.file.FileEvent;
import com.huawei.cloudsop.odaehelper.api.conn.file.FileProcessUtil;
import com.huawei.cloudsop.odaehelper.api.conn.file.ICustomConn;
import com.huawei.cloudsop.odaehelper.api.conn.file.IFileBlobConn;
import com.huawei.cloudsop.odaehelper.api.conn.file.IFileDatasetConn;
import com.huawei.cloudsop.odaehelper.api.conn.helper.LocalDatasets;
import com.huawei.cloudsop.odaehelper.api.conn.stream.IEventMetadata;
import com.huawei.cloudsop.odaehelper.api.conn.stream.IStreamDatasetConn;
import com.huawei.cloudsop.odaehelper.api.conn.stream.StreamEvent;
import com.huawei.cloudsop.odaehelper.api.conn.stream.StreamProcessUtil;
import com.huawei.cloudsop.odaehelper.api.exception.DatasetNotFoundException;
import com.huawei.cloudsop.odaehelper.api.exception.ServerException;
import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaField;
import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaFieldType;
import com.huawei.cloudsop.odaehelper.schema.Schema;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The connection facades as a caller uses them, on the local stand-ins.
 */
class OdaeConnJobsTest {
    @TempDir
    static Path dataDir;

    /**
     * The property value found before the tests, or null when it was unset.
     */
    private static String savedDataDir;

    /**
     * Three-column row layout (integer id, string name, double score) shared by the table test and
     * the file format round trip.
     */
    private static final SchemaField[] ROW = {new SchemaField("id", SchemaFieldType.INTEGER),
        new SchemaField("name", SchemaFieldType.STRING), new SchemaField("score", SchemaFieldType.DOUBLE)};

    /**
     * The schema as a string so it can be spliced straight into dataset definition JSON.
     */
    private static final String ROW_SCHEMA = Schema.parser().parse(ROW).toString();

    /**
     * Must run before any helper resolves the data directory, or data would be written to the
     * directory named by the earlier property value.
     */
    @BeforeAll
    static void pointDataDir() {
        savedDataDir = System.getProperty(LocalDatasets.DATA_DIR_PROPERTY);
        System.setProperty(LocalDatasets.DATA_DIR_PROPERTY, dataDir.toString());
    }

    @AfterAll
    static void restoreDataDir() {
        // An unset property is cleared rather than set, since System.setProperty throws on a null
        // value.
        if (savedDataDir == null) {
            System.clearProperty(LocalDatasets.DATA_DIR_PROPERTY);
        } else {
            System.setProperty(LocalDatasets.DATA_DIR_PROPERTY, savedDataDir);
        }
    }

    /**
     * Wraps text as a UTF-8 stream to serve as an event body.
     */
    private static InputStream text(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads the whole stream as UTF-8 and closes it, even when reading fails.
     */
    private static String read(InputStream input) throws Exception {
        try (InputStream in = input) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void streamEventsAreReadCommittedAndReadOnFromTheCommit() throws Exception {
        // Stream dataset read with consumer group g1; the same group is used again later so the
        // second connection resumes from the commit.
        DatasetHelper.create("stream", "{\"type\":\"stream\"}");
        Map<String, Object> props = Collections.singletonMap("group.id", "g1");
        IStreamDatasetConn<String, String> conn = DatasetConnHelper.getInstance().createStreamConn("stream", props);
        // The first event of the dataset gets offset 0; each get waits at most one second for the
        // send to finish.
        assertEquals(0L, conn.sendEvent(new StreamEvent<>("k1", "v1")).get(1, TimeUnit.SECONDS).offset());
        conn.sendEvent(new StreamEvent<>("k2", "v2"));
        List<StreamEvent<String, String>> first = conn.readEvents(1000);
        assertEquals(Arrays.asList("v1", "v2"), Arrays.asList(first.get(0).getValue(), first.get(1).getValue()));
        // Commit stores the read position after v2 for group g1.
        conn.commit();
        // Offsets keep counting across the commit: k1 was 0 and k2 was 1, so k3 gets 2.
        IEventMetadata third = conn.sendEvent(new StreamEvent<>("k3", "v3")).get(1, TimeUnit.SECONDS);
        assertEquals(2L, third.offset());
        assertEquals("stream", third.dataset());
        conn.close();

        // A new connection in group g1 starts after the committed position, so it sees only k3,
        // and a further read finds nothing left.
        IStreamDatasetConn<String, String> again = DatasetConnHelper.getInstance()
                .createStreamConn("stream", 1000L, props);
        List<StreamEvent<String, String>> rest = again.readEvents(1000);
        assertEquals(1, rest.size());
        assertEquals("k3", rest.get(0).getKey());
        assertTrue(again.readEvents(50).isEmpty());
    }

    @Test
    void fileEventsAreSentAndReadByTimeRange() throws Exception {
        // Hour partitioning puts each file in a folder named by year, month, day and hour of its
        // start time.
        DatasetHelper.create("file", "{\"type\":\"file\",\"partitionPolicy\":\"HOUR\"}");
        IFileDatasetConn conn = DatasetConnHelper.getInstance().createFileConn("file", null);
        long ten = Instant.parse("2024-01-01T10:15:00Z").toEpochMilli();
        long noon = Instant.parse("2024-01-01T12:05:00Z").toEpochMilli();
        // Each send names a one-minute range; 10:15 on 2024-01-01 falls in folder "2024010110", as
        // the path check below shows.
        assertEquals(1, conn.sendEvent(new FileEvent(text("a"), "a.txt"), ten, ten + 60_000L));
        assertEquals(1, conn.sendEvent(new FileEvent(text("b"), "b.txt"), noon, noon + 60_000L));

        // A window of ten minutes either side of 10:15 covers a.txt only; b.txt at 12:05 is
        // outside it.
        List<FileEvent> morning = conn.readEvents(ten - 600_000L, ten + 600_000L);
        assertEquals(1, morning.size());
        assertEquals("a.txt", morning.get(0).getFileName());
        assertEquals("2024010110/a.txt", morning.get(0).getFilePath());
        assertEquals("a", read(morning.get(0).getIs()));
        // Read with no arguments returns every stored file, here both.
        assertEquals(2, conn.readEvents().size());
        // A name filter plus a time range: "b" at noon finds b.txt, while "a" at noon finds
        // nothing because a.txt is in the 10 o'clock range.
        assertEquals("b", read(conn.readEvents("b", noon, noon).get(0).getIs()));
        assertTrue(conn.readEvents("a", noon, noon).isEmpty());
    }

    @Test
    void bothBlobConnectionsUploadListReadAndDelete() throws Exception {
        // The send returns the number of bytes written: five for "hello".
        IFileBlobConn files = BlobConnHelper.createFileConn("files");
        assertEquals(5, files.sendEvent(new FileEvent(text("hello"), "c1/x.txt")));
        assertEquals(Collections.singletonList("c1/x.txt"), files.listEvents("c1/"));
        assertEquals("hello", read(files.readEvents("c1").get(0).getIs()));
        // After the only file is deleted, listing with an empty prefix finds nothing.
        assertTrue(files.deleteEvens("c1/x.txt"));
        assertTrue(files.listEvents("").isEmpty());

        IBlobConn blobs = BlobFileConnHelper.createBlobConn("blobs", 1000L);
        // Three bytes are written; the blob lands in container "box" under name y.txt.
        assertEquals(3, blobs.sendEvent(new FileBlobEvent(text("abc"), "box", "y.txt")));
        // Listing the root shows the container "box" as a path, and listing inside it shows the
        // file name.
        assertEquals("box", blobs.listBlobs("").get(0).getFilePath());
        assertEquals("y.txt", blobs.listBlobs("box").get(0).getFileName());
        FileBlobEvent event = blobs.readEvents("box", true).get(0);
        assertEquals("y.txt", event.getBlobFileName());
        assertEquals("abc", read(event.getIs()));
        // Deletion takes the container and name joined by a slash.
        assertTrue(blobs.deleteEvents("box/y.txt"));
        assertTrue(blobs.listBlobs("box").isEmpty());
    }

    @Test
    void customPathFilesAreWrittenReadAndDeletedByKeyMap() throws Exception {
        // The path template for "byDay" takes its folder names from the site and day entries of
        // each event's key map.
        DatasetHelper.create("custom", "{\"type\":\"custom\",\"paths\":{\"byDay\":\"{site}/{day}/report.txt\"}}");
        ICustomConn conn = CustomConnHelper.getInstance().createCustomConn("custom", 1000L);
        Map<String, String> day1 = new HashMap<>();
        day1.put("site", "s1");
        day1.put("day", "d1");
        // A copy of day1 with only the day changed, so both files share site s1.
        Map<String, String> day2 = new HashMap<>(day1);
        day2.put("day", "d2");
        conn.write(new CustomEvent("byDay", day1, text("r1")));
        conn.write(new CustomEvent("byDay", day2, text("r2")));
        // The resolved path is joined with the platform separator, hence File.separator in the
        // check.
        assertTrue(conn.getCustomPath(day1).endsWith("s1" + File.separator + "d1" + File.separator + "report.txt"));

        // A key map holding only site matches both days; the first result is d1.
        List<CustomEvent> site = conn.readEvents("byDay", Collections.singletonMap("site", "s1"));
        assertEquals(2, site.size());
        assertEquals("d1", site.get(0).getKey().get("day"));
        assertEquals("r1", read(site.get(0).getIs()));
        // Deleting by the full day1 key removes only that file, leaving one match for site s1.
        conn.delCustomPath("byDay", day1);
        assertEquals(1, conn.readEvents("byDay", Collections.singletonMap("site", "s1")).size());
    }

    @Test
    void tableIsOverwrittenUpsertedDeletedAndSentTo() throws Exception {
        // Carbon table keyed on id, with the shared three-column schema embedded.
        DatasetHelper.create("table",
                "{\"type\":\"carbon\",\"primaryKey\":[\"id\"],\"schema\":" + ROW_SCHEMA + "}");
        ICarbonDatasetConn conn = CarbonConnHelper.createCarbonConn("table", null);
        // The CSV has a header line and uses ";" between fields.
        Map<SupportConfigKey, Object> csv = new HashMap<>();
        csv.put(SupportConfigKey.CSV_HEADER_EXIST, true);
        csv.put(SupportConfigKey.CSV_FORMAT_DELIMITER, ";");
        // Overwrite loads two data rows once the header line is skipped, and the row count becomes
        // 2.
        assertEquals(2, conn.overwrite(ROW, new FileEvent(text("id;name;score\n1;a;1.5\n2;b;2.5\n"), "t.csv"), csv));
        assertEquals(2L, conn.getCarbonTblMetaData().getNumberIndex());
        assertTrue(conn.getCarbonTblMetaData().getTableName().startsWith("table_"));

        // An upsert of existing id 2 and one of new id 3 each report one row; the count goes from
        // 2 to 3.
        assertEquals(1, conn.upsert(RecordEvent.create(ROW, new Object[] {2, "bb", 3.0}), null));
        assertEquals(1, conn.upsert(RecordEvent.create(ROW, new Object[] {3, "c", 1.0}), null));
        assertEquals(3L, conn.getCarbonTblMetaData().getNumberIndex());
        // Delete matches on the key alone, so name and score may be null; the second delete of id
        // 1 finds nothing and returns 0.
        assertEquals(1, conn.delete(RecordEvent.create(ROW, new Object[] {1, null, null}), null));
        assertEquals(0, conn.delete(RecordEvent.create(ROW, new Object[] {1, null, null}), null));

        List<StreamRecordMetadata> called = new ArrayList<>();
        // Values are given as strings for the integer and double columns; the callback collects
        // the metadata it receives.
        Future<StreamRecordMetadata> sent = conn.send(RecordEvent.create(ROW, new Object[] {"4", "d", "4"}),
                (metadata, exception) -> called.add(metadata));
        // The send is only queued; flush completes the future and runs the callback.
        assertFalse(sent.isDone());
        conn.flush();
        assertEquals(StreamRecordMetadata.HandleStatus.HANDLE_SUCCESS, sent.get(1, TimeUnit.SECONDS).getHandleStatus());
        assertEquals("4", called.get(0).getPrimaryKey());
        // Count 3 = 3 rows, minus deleted id 1, plus sent id 4.
        assertEquals(3L, conn.getCarbonTblMetaData().getNumberIndex());
        conn.close();
    }

    @Test
    void parquetOrcAndAvroRoundTrip() throws Exception {
        DatasetHelper.create("rows", "{\"type\":\"file\",\"schema\":" + ROW_SCHEMA + "}");
        List<Map<String, Object>> rows = new ArrayList<>();
        // The second row has a null name, so each format must keep nulls.
        for (Object[] values : new Object[][] {{1, "a", 1.5}, {2, null, 2.5}}) {
            // Insertion order follows the schema's column order.
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", values[0]);
            row.put("name", values[1]);
            row.put("score", values[2]);
            rows.add(row);
        }
        File parquet = dataDir.resolve("parquet").toFile();
        // Writing returns the row count, 2; reading it back must give equal maps.
        assertEquals(2, FileProcessUtil.writeParquet(rows.iterator(), parquet, "rows"));
        assertEquals(rows, toList(FileProcessUtil.readParquet(parquet, "rows")));

        File orc = dataDir.resolve("orc").toFile();
        assertEquals(2, FileProcessUtil.writeOrc(rows.iterator(), orc, "rows"));
        assertEquals(rows, toList(FileProcessUtil.readOrc(orc, "rows")));

        // Avro goes through one byte array per row and back.
        Iterator<byte[]> avro = StreamProcessUtil.serializeAvro(rows.iterator(), "rows");
        assertEquals(rows, toList(StreamProcessUtil.deserializeAvro(avro, "rows")));
    }

    private static List<Map<String, Object>> toList(Iterator<Map<String, Object>> rows) {
        List<Map<String, Object>> list = new ArrayList<>();
        rows.forEachRemaining(list::add);
        return list;
    }

    @Test
    void datasetsAreCreatedUpdatedReadAndUnknownOnesRefused() {
        // Create returns 0, and a second create with the same name returns -1 and keeps the first
        // definition.
        assertEquals(0, DatasetHelper.create("set", "{\"type\":\"stream\"}"));
        assertEquals(-1, DatasetHelper.create("set", "{\"type\":\"file\"}"));
        assertEquals("{\"type\":\"stream\"}", DatasetHelper.get("set"));
        assertEquals(0, DatasetHelper.update("set", "{\"type\":\"file\",\"partitionPolicy\":\"DAY\"}"));
        // A lookup that names a type or partition policy returns "" unless both match the stored
        // definition, here file with DAY.
        assertEquals("", DatasetHelper.get("set", "stream"));
        assertEquals("", DatasetHelper.get("set", "file", "HOUR"));
        assertEquals("{\"type\":\"file\",\"partitionPolicy\":\"DAY\"}", DatasetHelper.get("set", "file", "DAY"));
        // Updating or reading an unknown name gives -1 or "" instead of throwing.
        assertEquals(-1, DatasetHelper.update("none", "{}"));
        assertEquals("", DatasetHelper.get("none"));

        assertThrows(DatasetNotFoundException.class,
                () -> DatasetConnHelper.getInstance().createStreamConn("none", null));
        // A dataset that exists but is a file dataset is still refused for a stream connection
        // with the same exception as an unknown name.
        assertThrows(DatasetNotFoundException.class,
                () -> DatasetConnHelper.getInstance().createStreamConn("set", null));
        assertThrows(DatasetNotFoundException.class, () -> CarbonConnHelper.createCarbonConn("none", null));
        assertThrows(DatasetNotFoundException.class,
                () -> FileProcessUtil.readParquet(dataDir.toFile(), "none"));
    }

    @Test
    void refusedWritesAndPathsFailWithoutTouchingStoredFiles() throws Exception {
        // Day partitioning: a start time of 0 is the epoch, so the file goes to folder "19700101".
        DatasetHelper.create("err_file", "{\"type\":\"file\",\"partitionPolicy\":\"DAY\"}");
        IFileDatasetConn files = DatasetConnHelper.getInstance().createFileConn("err_file", null);
        files.sendEvent(new FileEvent(text("old"), "f.txt"), 0L, 0L);
        assertThrows(FileAlreadyExistsException.class,
                () -> files.sendEvent(new FileEvent(text("new"), "f.txt"), 0L, 0L, true, false));
        assertThrows(ServerException.class,
                () -> files.sendEvent(new FileEvent(text("x"), "g.txt", "WEEK"), 0L, 0L));
        // The original "old" content is still stored after both refusals.
        assertEquals("old", read(files.readEvents("19700101/f.txt").get(0).getIs()));

        DatasetHelper.create("err_custom", "{\"type\":\"custom\",\"paths\":{\"p\":\"{a}/{b}.txt\"}}");
        ICustomConn custom = CustomConnHelper.getInstance().createCustomConn("err_custom", 1000L);
        // The key map lacks b, and the path name q is unknown; each throws ServerException.
        assertThrows(ServerException.class, () -> custom.getCustomPath(Collections.singletonMap("a", "1")));
        assertThrows(ServerException.class, () -> custom.getCustomPath("q", Collections.singletonMap("a", "1")));
    }
}
