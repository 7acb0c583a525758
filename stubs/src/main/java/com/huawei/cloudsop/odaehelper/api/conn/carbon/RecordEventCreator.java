// Stand-in for the runtime's RecordEventCreator: record events from values, from a map by field name, or from CSV lines read with the SupportConfigKey CSV settings (commons-csv).
package com.huawei.cloudsop.odaehelper.api.conn.carbon;

import com.huawei.cloudsop.odaehelper.api.conn.helper.LocalDatasets;
import com.huawei.cloudsop.odaehelper.schema.Field;
import com.huawei.cloudsop.odaehelper.schema.Schema;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

public class RecordEventCreator implements RecordEvent.IRecordEventCreator {
    public RecordEventCreator() {
    }

    /**
     * Values are converted to their columns' types (text "1" to 1 in an integer column).
     */
    @Override
    public RecordEvent create(Schema schema, Object[] objects) {
        List<Field> fields = schema.getFields();
        if (objects.length != fields.size()) {
            throw new IllegalArgumentException("Expected " + fields.size() + " values, got " + objects.length);
        }
        Object[] values = new Object[objects.length];
        for (int i = 0; i < values.length; i++) {
            Schema type = fields.get(i).getType();
            values[i] = type.isPrimitiveSchema() ? LocalDatasets.convert(type.getSchemaFieldType(), objects[i]) : objects[i];
        }
        return new RecordEventImpl(schema, values);
    }

    @Override
    public RecordEvent create(Schema schema, Map<String, Object> fieldName2ValueMaps) {
        List<Field> fields = schema.getFields();
        Object[] values = new Object[fields.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = fieldName2ValueMaps.get(fields.get(i).getName());
        }
        return create(schema, values);
    }

    @Override
    public ClosableIterator<RecordEvent> create(Schema schemaFields, InputStream recordLine,
            Map<ICarbonDatasetConn.SupportConfigKey, Object> configKeyMap) {
        CSVParser parser;
        try {
            parser = CSVParser.parse(new InputStreamReader(recordLine, StandardCharsets.UTF_8), formatOf(configKeyMap));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Iterator<CSVRecord> records = parser.iterator();
        return new ClosableIterator<RecordEvent>() {
            @Override
            public boolean hasNext() {
                return records.hasNext();
            }

            @Override
            public RecordEvent next() {
                return create(schemaFields, (Object[]) records.next().values());
            }

            @Override
            public void close() throws IOException {
                parser.close();
            }
        };
    }

    private static CSVFormat formatOf(Map<ICarbonDatasetConn.SupportConfigKey, Object> config) {
        CSVFormat.Builder builder = CSVFormat.DEFAULT.builder();
        if (config == null) {
            return builder.build();
        }
        for (Map.Entry<ICarbonDatasetConn.SupportConfigKey, Object> entry : config.entrySet()) {
            String value = String.valueOf(entry.getValue());
            switch (entry.getKey()) {
                case CSV_FORMAT_DELIMITER:
                    builder.setDelimiter(value);
                    break;
                case CSV_FORMAT_QUOTE:
                    builder.setQuote(value.charAt(0));
                    break;
                case CSV_FORMAT_QUOTE_ESCAPE:
                    builder.setEscape(value.charAt(0));
                    break;
                case CSV_FORMAT_COMMENT:
                    builder.setCommentMarker(value.charAt(0));
                    break;
                case CSV_FORMAT_IS_TRIM:
                    builder.setTrim(Boolean.parseBoolean(value));
                    break;
                case CSV_HEADER_EXIST:
                    if (Boolean.parseBoolean(value)) {
                        builder.setHeader().setSkipHeaderRecord(true);
                    }
                    break;
                default:
                    break;
            }
        }
        return builder.build();
    }
}
