// Stand-in for the runtime's table ("carbon") connection: tables in this JVM keyed by the metadata's table name (<dataset>_<create time>), rows keyed by the dataset's primaryKey columns (all columns when none); numberIndex counts the rows.
package com.huawei.cloudsop.odaehelper.api.conn.carbon;

import com.huawei.cloudsop.odaehelper.api.conn.file.FileEvent;
import com.huawei.cloudsop.odaehelper.api.conn.helper.LocalDatasets;
import com.huawei.cloudsop.odaehelper.api.exception.ServerException;
import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaField;
import com.huawei.cloudsop.odaehelper.schema.Field;
import com.huawei.cloudsop.odaehelper.schema.Schema;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

public class MemoryCarbonDatasetConn implements ICarbonDatasetConn {
    private static final Map<String, Map<List<Object>, Map<String, Object>>> TABLES = new ConcurrentHashMap<>();

    private static final Map<String, CarbonTblMetaData> CURRENT = new ConcurrentHashMap<>();

    private final String dataset;

    private final Schema schema;

    private final List<String> primaryKey;

    private final List<Sent> pending = new ArrayList<>();

    public MemoryCarbonDatasetConn(String dataset, String partitionPolicy, Schema schema, List<String> primaryKey) {
        this.dataset = dataset;
        this.schema = schema;
        this.primaryKey = new ArrayList<>(primaryKey);
        if (this.primaryKey.isEmpty()) {
            schema.getFields().forEach(field -> this.primaryKey.add(field.getName()));
        }
        synchronized (TABLES) {
            if (!CURRENT.containsKey(dataset)) {
                newTable(new CarbonTblMetaData(dataset, partitionPolicy), new LinkedHashMap<>());
            }
        }
    }

    /**
     * Loads the CSV into a new table that replaces the dataset's current one.
     *
     * @return rows read
     */
    @Override
    public int overwrite(SchemaField[] schemaFields, FileEvent csvData, Map<SupportConfigKey, Object> configKeyMap)
            throws ServerException {
        Map<List<Object>, Map<String, Object>> rows = new LinkedHashMap<>();
        int count = 0;
        try (InputStream input = csvData.getIs() != null ? csvData.getIs() : new FileInputStream(csvData.getFilePath());
                ClosableIterator<RecordEvent> records = RecordEvent.create(schemaFields, input, configKeyMap)) {
            while (records.hasNext()) {
                Map<String, Object> row = rowOf(records.next());
                rows.put(keyOf(row), row);
                count++;
            }
        } catch (IOException | RuntimeException e) {
            throw new ServerException("Overwrite of " + dataset + " failed: " + e.getMessage());
        }
        synchronized (TABLES) {
            CarbonTblMetaData old = CURRENT.get(dataset);
            TABLES.remove(old.getTableName());
            newTable(new CarbonTblMetaData(dataset, old.getPartitionPolicyName()), rows);
        }
        return count;
    }

    @Override
    public int overwrite(Schema csvSchema, FileEvent csvData, Map<SupportConfigKey, Object> configKeyMap)
            throws ServerException {
        return overwrite(Schema.parser().parse(csvSchema), csvData, configKeyMap);
    }

    /**
     * With UPSERT_AUTO_COMPLETE true, columns the record leaves null keep the stored row's values.
     */
    @Override
    public int upsert(RecordEvent recordEvent, Map<SupportConfigKey, Object> configKeyMap) throws ServerException {
        Map<String, Object> row = rowOf(recordEvent);
        boolean complete = configKeyMap != null
                && Boolean.parseBoolean(String.valueOf(configKeyMap.get(SupportConfigKey.UPSERT_AUTO_COMPLETE)));
        synchronized (TABLES) {
            Map<List<Object>, Map<String, Object>> table = table();
            Map<String, Object> stored = table.get(keyOf(row));
            if (complete && stored != null) {
                row.replaceAll((name, value) -> value == null ? stored.get(name) : value);
            }
            table.put(keyOf(row), row);
            changed(table);
        }
        return 1;
    }

    @Override
    public int upsert(Iterator<RecordEvent> recordEvents, Map<SupportConfigKey, Object> configKeyMap)
            throws ServerException {
        int count = 0;
        while (recordEvents.hasNext()) {
            count += upsert(recordEvents.next(), configKeyMap);
        }
        return count;
    }

    /**
     * @return 1 when a row had the record's key, else 0
     */
    @Override
    public int delete(RecordEvent recordEvent, Map<SupportConfigKey, Object> configKeyMap) throws ServerException {
        List<Object> key = keyOf(rowOf(recordEvent));
        synchronized (TABLES) {
            Map<List<Object>, Map<String, Object>> table = table();
            if (table.remove(key) == null) {
                return 0;
            }
            changed(table);
            return 1;
        }
    }

    @Override
    public int delete(Iterator<RecordEvent> recordEvents, Map<SupportConfigKey, Object> configKeyMap)
            throws ServerException {
        int count = 0;
        while (recordEvents.hasNext()) {
            count += delete(recordEvents.next(), configKeyMap);
        }
        return count;
    }

    @Override
    public CarbonTblMetaData getCarbonTblMetaData() {
        CarbonTblMetaData current = CURRENT.get(dataset);
        CarbonTblMetaData copy = new CarbonTblMetaData(dataset, current.getPartitionPolicyName());
        copy.setNumberIndex(current.getNumberIndex());
        copy.setCreateTblTime(current.getCreateTblTime());
        copy.setBaseTime(current.getBaseTime());
        copy.setTableName(current.getTableName());
        copy.setUpdateTime(current.getUpdateTime());
        return copy;
    }

    /**
     * Upserts the records sent since the last flush, then completes their futures and callbacks.
     */
    @Override
    public void flush() {
        List<Sent> sent;
        synchronized (pending) {
            sent = new ArrayList<>(pending);
            pending.clear();
        }
        for (Sent item : sent) {
            RecordEvent recordEvent = item.recordEvent;
            Exception failure = null;
            String key = null;
            try {
                key = String.join(",", keyOf(rowOf(recordEvent)).stream().map(String::valueOf).toArray(String[]::new));
                upsert(recordEvent, null);
            } catch (ServerException | RuntimeException e) {
                failure = e;
            }
            StreamRecordMetadata metadata = new StreamRecordMetadata(key, "UPSERT", System.currentTimeMillis(),
                    failure == null ? StreamRecordMetadata.HandleStatus.HANDLE_SUCCESS
                            : StreamRecordMetadata.HandleStatus.HANDLE_ERROR_FORMAT);
            if (item.callback != null) {
                item.callback.onCompletion(metadata, failure);
            }
            item.future.complete(metadata);
        }
    }

    /**
     * The record is kept until flush (or close) upserts it.
     */
    @Override
    public Future<StreamRecordMetadata> send(RecordEvent recordEvent, ISendCallback iSendCallback) {
        Sent sent = new Sent(recordEvent, iSendCallback);
        synchronized (pending) {
            pending.add(sent);
        }
        return sent.future;
    }

    @Override
    public Future<StreamRecordMetadata> send(RecordEvent recordEvent) {
        return send(recordEvent, null);
    }

    @Override
    public void close() {
        flush();
    }

    private Map<List<Object>, Map<String, Object>> table() {
        return TABLES.get(CURRENT.get(dataset).getTableName());
    }

    private void newTable(CarbonTblMetaData metaData, Map<List<Object>, Map<String, Object>> rows) {
        CarbonTblMetaData old = CURRENT.get(dataset);
        long created = Math.max(System.currentTimeMillis(), old == null ? 0L : old.getCreateTblTime() + 1);
        metaData.setCreateTblTime(created);
        metaData.setUpdateTime(created);
        metaData.setTableName(dataset + '_' + created);
        metaData.setNumberIndex(rows.size());
        TABLES.put(metaData.getTableName(), rows);
        CURRENT.put(dataset, metaData);
    }

    private void changed(Map<List<Object>, Map<String, Object>> table) {
        CarbonTblMetaData metaData = CURRENT.get(dataset);
        metaData.setNumberIndex(table.size());
        metaData.setUpdateTime(System.currentTimeMillis());
    }

    /**
     * @return the record's values for the table's columns, converted to their types
     */
    private Map<String, Object> rowOf(RecordEvent recordEvent) throws ServerException {
        Map<String, Object> row = recordEvent.toMap(schema);
        for (Field field : schema.getFields()) {
            Schema type = field.getType();
            if (type.isPrimitiveSchema()) {
                row.put(field.getName(), LocalDatasets.convert(type.getSchemaFieldType(), row.get(field.getName())));
            }
        }
        return row;
    }

    private List<Object> keyOf(Map<String, Object> row) {
        List<Object> key = new ArrayList<>();
        for (String column : primaryKey) {
            key.add(row.get(column));
        }
        return key;
    }

    private static final class Sent {
        private final RecordEvent recordEvent;

        private final ISendCallback callback;

        private final CompletableFuture<StreamRecordMetadata> future = new CompletableFuture<>();

        private Sent(RecordEvent recordEvent, ISendCallback callback) {
            this.recordEvent = recordEvent;
            this.callback = callback;
        }
    }
}
