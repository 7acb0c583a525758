// Stand-in for the runtime's FileProcessUtilImpl: maps to and from Parquet (parquet-hadoop's Group API) and ORC (orc-core) files, one new file per write, columns and types from the dataset's schema.
package com.huawei.cloudsop.odaehelper.api.conn.file;

import com.huawei.cloudsop.odaehelper.api.conn.helper.FileProcessInit;
import com.huawei.cloudsop.odaehelper.api.conn.helper.LocalDatasets;
import com.huawei.cloudsop.odaehelper.api.exception.DatasetNotFoundException;
import com.huawei.cloudsop.odaehelper.api.exception.ServerException;
import com.huawei.cloudsop.odaehelper.schema.Field;
import com.huawei.cloudsop.odaehelper.schema.Schema;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hive.ql.exec.vector.BytesColumnVector;
import org.apache.hadoop.hive.ql.exec.vector.ColumnVector;
import org.apache.hadoop.hive.ql.exec.vector.DoubleColumnVector;
import org.apache.hadoop.hive.ql.exec.vector.LongColumnVector;
import org.apache.hadoop.hive.ql.exec.vector.VectorizedRowBatch;
import org.apache.orc.OrcFile;
import org.apache.orc.Reader;
import org.apache.orc.RecordReader;
import org.apache.orc.TypeDescription;
import org.apache.orc.Writer;
import org.apache.parquet.example.data.Group;
import org.apache.parquet.example.data.simple.SimpleGroupFactory;
import org.apache.parquet.hadoop.ParquetReader;
import org.apache.parquet.hadoop.ParquetWriter;
import org.apache.parquet.hadoop.example.ExampleParquetWriter;
import org.apache.parquet.hadoop.example.GroupReadSupport;
import org.apache.parquet.io.api.Binary;
import org.apache.parquet.schema.LogicalTypeAnnotation;
import org.apache.parquet.schema.MessageType;
import org.apache.parquet.schema.PrimitiveType.PrimitiveTypeName;
import org.apache.parquet.schema.Types;

public class FileProcessUtilImpl implements FileProcessUtil.IFileProcessUtil {
    public FileProcessUtilImpl() {
    }

    @Override
    public int writeParquet(Iterator<Map<String, Object>> data, File outputDir, String dataset)
            throws ServerException, DatasetNotFoundException {
        Schema schema = LocalDatasets.flatSchema(dataset);
        Types.MessageTypeBuilder builder = Types.buildMessage();
        for (Field field : schema.getFields()) {
            Class<?> type = LocalDatasets.javaType(field.getType().getSchemaFieldType());
            if (type == String.class) {
                builder.optional(PrimitiveTypeName.BINARY).as(LogicalTypeAnnotation.stringType()).named(field.getName());
            } else {
                builder.optional(parquetType(type)).named(field.getName());
            }
        }
        MessageType messageType = builder.named("record");
        SimpleGroupFactory groups = new SimpleGroupFactory(messageType);
        int count = 0;
        try (ParquetWriter<Group> writer = ExampleParquetWriter.builder(newFile(outputDir, ".parquet"))
                .withConf(FileProcessInit.conf()).withType(messageType).build()) {
            while (data.hasNext()) {
                Map<String, Object> row = data.next();
                Group group = groups.newGroup();
                for (Field field : schema.getFields()) {
                    Object value = LocalDatasets.convert(field.getType().getSchemaFieldType(), row.get(field.getName()));
                    addTo(group, field.getName(), value);
                }
                writer.write(group);
                count++;
            }
        } catch (IOException | RuntimeException e) {
            throw new ServerException("Write parquet failed: " + e.getMessage());
        }
        return count;
    }

    @Override
    public Iterator<Map<String, Object>> readParquet(File dataDir, String dataset)
            throws ServerException, DatasetNotFoundException {
        Schema schema = LocalDatasets.flatSchema(dataset);
        List<Map<String, Object>> rows = new ArrayList<>();
        try {
            for (File file : files(dataDir, ".parquet")) {
                try (ParquetReader<Group> reader = ParquetReader.builder(new GroupReadSupport(), new Path(file.toURI()))
                        .withConf(FileProcessInit.conf()).build()) {
                    for (Group group = reader.read(); group != null; group = reader.read()) {
                        Map<String, Object> row = new LinkedHashMap<>();
                        for (Field field : schema.getFields()) {
                            row.put(field.getName(), valueOf(group, field));
                        }
                        rows.add(row);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            throw new ServerException("Read parquet failed: " + e.getMessage());
        }
        return rows.iterator();
    }

    @Override
    public int writeOrc(Iterator<Map<String, Object>> data, File outputDir, String dataset) throws ServerException {
        Schema schema = orcSchema(dataset);
        TypeDescription description = TypeDescription.createStruct();
        for (Field field : schema.getFields()) {
            description.addField(field.getName(), orcType(LocalDatasets.javaType(field.getType().getSchemaFieldType())));
        }
        int count = 0;
        try (Writer writer = OrcFile.createWriter(newFile(outputDir, ".orc"),
                OrcFile.writerOptions(FileProcessInit.conf()).setSchema(description))) {
            VectorizedRowBatch batch = description.createRowBatch();
            while (data.hasNext()) {
                Map<String, Object> row = data.next();
                int index = batch.size++;
                for (int i = 0; i < batch.cols.length; i++) {
                    Field field = schema.getField(i);
                    setValue(batch.cols[i], index,
                            LocalDatasets.convert(field.getType().getSchemaFieldType(), row.get(field.getName())));
                }
                if (batch.size == batch.getMaxSize()) {
                    writer.addRowBatch(batch);
                    batch.reset();
                }
                count++;
            }
            if (batch.size > 0) {
                writer.addRowBatch(batch);
            }
        } catch (IOException | RuntimeException e) {
            throw new ServerException("Write orc failed: " + e.getMessage());
        }
        return count;
    }

    @Override
    public Iterator<Map<String, Object>> readOrc(File dataDir, String dataset) throws ServerException {
        Schema schema = orcSchema(dataset);
        List<Map<String, Object>> rows = new ArrayList<>();
        try {
            for (File file : files(dataDir, ".orc")) {
                try (Reader reader = OrcFile.createReader(new Path(file.toURI()), OrcFile.readerOptions(FileProcessInit.conf()));
                        RecordReader records = reader.rows()) {
                    List<String> names = reader.getSchema().getFieldNames();
                    VectorizedRowBatch batch = reader.getSchema().createRowBatch();
                    while (records.nextBatch(batch)) {
                        for (int r = 0; r < batch.size; r++) {
                            Map<String, Object> row = new LinkedHashMap<>();
                            for (Field field : schema.getFields()) {
                                int column = names.indexOf(field.getName());
                                row.put(field.getName(), column < 0 ? null : valueOf(batch.cols[column], r, field));
                            }
                            rows.add(row);
                        }
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            throw new ServerException("Read orc failed: " + e.getMessage());
        }
        return rows.iterator();
    }

    private static Schema orcSchema(String dataset) throws ServerException {
        try {
            return LocalDatasets.flatSchema(dataset);
        } catch (DatasetNotFoundException e) {
            throw new ServerException(e.getMessage());
        }
    }

    private static Path newFile(File outputDir, String suffix) throws ServerException {
        if (!outputDir.isDirectory() && !outputDir.mkdirs()) {
            throw new ServerException("Can not create " + outputDir);
        }
        return new Path(new File(outputDir, "part-" + UUID.randomUUID() + suffix).toURI());
    }

    /**
     * @return the data files in the folder (not the checksum files beside them), in name order
     */
    private static List<File> files(File dataDir, String suffix) {
        File[] files = dataDir.listFiles((dir, name) -> name.endsWith(suffix) && !name.startsWith("."));
        List<File> sorted = new ArrayList<>(Arrays.asList(files == null ? new File[0] : files));
        sorted.sort(null);
        return sorted;
    }

    private static PrimitiveTypeName parquetType(Class<?> type) {
        if (type == Integer.class) {
            return PrimitiveTypeName.INT32;
        } else if (type == Long.class) {
            return PrimitiveTypeName.INT64;
        } else if (type == Float.class) {
            return PrimitiveTypeName.FLOAT;
        } else if (type == Double.class) {
            return PrimitiveTypeName.DOUBLE;
        } else if (type == Boolean.class) {
            return PrimitiveTypeName.BOOLEAN;
        }
        return PrimitiveTypeName.BINARY;
    }

    private static void addTo(Group group, String name, Object value) {
        if (value instanceof Integer) {
            group.add(name, (Integer) value);
        } else if (value instanceof Long) {
            group.add(name, (Long) value);
        } else if (value instanceof Float) {
            group.add(name, (Float) value);
        } else if (value instanceof Double) {
            group.add(name, (Double) value);
        } else if (value instanceof Boolean) {
            group.add(name, (Boolean) value);
        } else if (value instanceof byte[]) {
            group.add(name, Binary.fromReusedByteArray((byte[]) value));
        } else if (value != null) {
            group.add(name, (String) value);
        }
    }

    private static Object valueOf(Group group, Field field) {
        if (!group.getType().containsField(field.getName())
                || group.getFieldRepetitionCount(field.getName()) == 0) {
            return null;
        }
        String name = field.getName();
        Class<?> type = LocalDatasets.javaType(field.getType().getSchemaFieldType());
        if (type == Integer.class) {
            return group.getInteger(name, 0);
        } else if (type == Long.class) {
            return group.getLong(name, 0);
        } else if (type == Float.class) {
            return group.getFloat(name, 0);
        } else if (type == Double.class) {
            return group.getDouble(name, 0);
        } else if (type == Boolean.class) {
            return group.getBoolean(name, 0);
        } else if (type == byte[].class) {
            return group.getBinary(name, 0).getBytes();
        }
        return group.getString(name, 0);
    }

    private static TypeDescription orcType(Class<?> type) {
        if (type == Integer.class) {
            return TypeDescription.createInt();
        } else if (type == Long.class) {
            return TypeDescription.createLong();
        } else if (type == Float.class) {
            return TypeDescription.createFloat();
        } else if (type == Double.class) {
            return TypeDescription.createDouble();
        } else if (type == Boolean.class) {
            return TypeDescription.createBoolean();
        } else if (type == byte[].class) {
            return TypeDescription.createBinary();
        }
        return TypeDescription.createString();
    }

    private static void setValue(ColumnVector column, int row, Object value) {
        if (value == null) {
            column.noNulls = false;
            column.isNull[row] = true;
        } else if (value instanceof Number && column instanceof LongColumnVector) {
            ((LongColumnVector) column).vector[row] = ((Number) value).longValue();
        } else if (value instanceof Boolean) {
            ((LongColumnVector) column).vector[row] = (Boolean) value ? 1L : 0L;
        } else if (value instanceof Number) {
            ((DoubleColumnVector) column).vector[row] = ((Number) value).doubleValue();
        } else {
            byte[] bytes = value instanceof byte[] ? (byte[]) value : value.toString().getBytes(StandardCharsets.UTF_8);
            ((BytesColumnVector) column).setVal(row, bytes);
        }
    }

    private static Object valueOf(ColumnVector column, int row, Field field) {
        int index = column.isRepeating ? 0 : row;
        if (!column.noNulls && column.isNull[index]) {
            return null;
        }
        if (column instanceof LongColumnVector) {
            long value = ((LongColumnVector) column).vector[index];
            Class<?> type = LocalDatasets.javaType(field.getType().getSchemaFieldType());
            return type == Boolean.class ? Boolean.valueOf(value != 0) : LocalDatasets.convert(field.getType().getSchemaFieldType(), value);
        }
        if (column instanceof DoubleColumnVector) {
            return LocalDatasets.convert(field.getType().getSchemaFieldType(), ((DoubleColumnVector) column).vector[index]);
        }
        BytesColumnVector bytes = (BytesColumnVector) column;
        byte[] value = Arrays.copyOfRange(bytes.vector[index], bytes.start[index], bytes.start[index] + bytes.length[index]);
        return LocalDatasets.javaType(field.getType().getSchemaFieldType()) == byte[].class ? value
                : new String(value, StandardCharsets.UTF_8);
    }
}
