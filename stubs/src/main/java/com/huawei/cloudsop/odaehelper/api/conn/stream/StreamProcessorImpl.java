// Stand-in for the runtime's StreamProcessorImpl: maps to and from Avro binary records (one byte[] per map, Apache Avro), fields nullable, names and types from the dataset's schema.
package com.huawei.cloudsop.odaehelper.api.conn.stream;

import com.huawei.cloudsop.odaehelper.api.conn.helper.LocalDatasets;
import com.huawei.cloudsop.odaehelper.api.exception.DatasetNotFoundException;
import com.huawei.cloudsop.odaehelper.api.exception.ServerException;
import com.huawei.cloudsop.odaehelper.schema.Field;
import com.huawei.cloudsop.odaehelper.schema.Schema;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.DecoderFactory;
import org.apache.avro.io.EncoderFactory;

public class StreamProcessorImpl implements StreamProcessUtil.IStreamProcessor {
    public StreamProcessorImpl() {
    }

    @Override
    public Iterator<byte[]> serializeAvro(Iterator<Map<String, Object>> data, String dataset) throws ServerException {
        Schema schema = schemaOf(dataset);
        org.apache.avro.Schema avroSchema = avroSchema(schema);
        GenericDatumWriter<GenericRecord> writer = new GenericDatumWriter<>(avroSchema);
        List<byte[]> result = new ArrayList<>();
        BinaryEncoder encoder = null;
        try {
            while (data.hasNext()) {
                Map<String, Object> row = data.next();
                GenericRecord record = new GenericData.Record(avroSchema);
                for (Field field : schema.getFields()) {
                    Object value = LocalDatasets.convert(field.getType().getSchemaFieldType(), row.get(field.getName()));
                    record.put(field.getName(), value instanceof byte[] ? ByteBuffer.wrap((byte[]) value) : value);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                encoder = EncoderFactory.get().binaryEncoder(out, encoder);
                writer.write(record, encoder);
                encoder.flush();
                result.add(out.toByteArray());
            }
        } catch (IOException | RuntimeException e) {
            throw new ServerException("Serialize avro failed: " + e.getMessage());
        }
        return result.iterator();
    }

    @Override
    public Iterator<Map<String, Object>> deserializeAvro(Iterator<byte[]> data, String dataset) throws ServerException {
        Schema schema = schemaOf(dataset);
        GenericDatumReader<GenericRecord> reader = new GenericDatumReader<>(avroSchema(schema));
        List<Map<String, Object>> result = new ArrayList<>();
        try {
            while (data.hasNext()) {
                GenericRecord record = reader.read(null, DecoderFactory.get().binaryDecoder(data.next(), null));
                Map<String, Object> row = new LinkedHashMap<>();
                for (Field field : schema.getFields()) {
                    row.put(field.getName(),
                            LocalDatasets.convert(field.getType().getSchemaFieldType(), record.get(field.getName())));
                }
                result.add(row);
            }
        } catch (IOException | RuntimeException e) {
            throw new ServerException("Deserialize avro failed: " + e.getMessage());
        }
        return result.iterator();
    }

    private static Schema schemaOf(String dataset) throws ServerException {
        try {
            return LocalDatasets.flatSchema(dataset);
        } catch (DatasetNotFoundException e) {
            throw new ServerException(e.getMessage());
        }
    }

    private static org.apache.avro.Schema avroSchema(Schema schema) {
        List<org.apache.avro.Schema.Field> fields = new ArrayList<>();
        for (Field field : schema.getFields()) {
            org.apache.avro.Schema type = org.apache.avro.Schema.create(avroType(
                    LocalDatasets.javaType(field.getType().getSchemaFieldType())));
            fields.add(new org.apache.avro.Schema.Field(field.getName(),
                    org.apache.avro.Schema.createUnion(org.apache.avro.Schema.create(org.apache.avro.Schema.Type.NULL), type),
                    null, org.apache.avro.Schema.Field.NULL_DEFAULT_VALUE));
        }
        return org.apache.avro.Schema.createRecord("record", null, null, false, fields);
    }

    private static org.apache.avro.Schema.Type avroType(Class<?> type) {
        if (type == Integer.class) {
            return org.apache.avro.Schema.Type.INT;
        } else if (type == Long.class) {
            return org.apache.avro.Schema.Type.LONG;
        } else if (type == Float.class) {
            return org.apache.avro.Schema.Type.FLOAT;
        } else if (type == Double.class) {
            return org.apache.avro.Schema.Type.DOUBLE;
        } else if (type == Boolean.class) {
            return org.apache.avro.Schema.Type.BOOLEAN;
        } else if (type == byte[].class) {
            return org.apache.avro.Schema.Type.BYTES;
        }
        return org.apache.avro.Schema.Type.STRING;
    }
}
