// Stand-in for the platform's StructuredRecordImpl: records held as values in schema order, read by name or index, converted to beans, JSON and CSV.
package com.huawei.cloudsop.odaehelper.plugin.schema;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.cloudsop.odaehelper.schema.Schema;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.csv.CSVFormat;

public class StructuredRecordImpl implements StructuredRecord.IStructuredRecord {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public StructuredRecordImpl() {
    }

    /**
     * The concrete record: one value per top-level field, in schema order. A RECORD value is a
     * StructuredRecord and an ARRAY value a List.
     */
    public static class RecordImpl extends StructuredRecord {
        private static final long serialVersionUID = 5336958950817386187L;

        private final Object[] values;

        public RecordImpl(SchemaField[] schema, Object[] values) {
            super(schema, values);
            this.values = values;
        }

        public RecordImpl(Schema schema, Object[] values) {
            super(schema, values);
            this.values = values;
        }
    }

    public static class SeqBuilderImpl implements StructuredRecord.SeqBuilder {
        private Schema schema;

        private final List<Object> values = new ArrayList<>();

        public SeqBuilderImpl() {
        }

        /**
         * Clears the values added so far; the schema stays for the next record.
         */
        @Override
        public StructuredRecord.SeqBuilder reset() {
            values.clear();
            return this;
        }

        @Override
        public StructuredRecord.SeqBuilder of(Schema recordSchema) {
            this.schema = recordSchema;
            values.clear();
            return this;
        }

        @Override
        public StructuredRecord build() {
            return StructuredRecord.create(schema, values.toArray());
        }

        @Override
        public StructuredRecord.SeqBuilder addValue(Object object) {
            values.add(object);
            return this;
        }

        @Override
        public StructuredRecord.SeqBuilder addValues(Collection<Object> objects) {
            values.addAll(objects);
            return this;
        }

        @Override
        public StructuredRecord.SeqBuilder addValues(Object... objects) {
            values.addAll(Arrays.asList(objects));
            return this;
        }

        @Override
        public <T> StructuredRecord.SeqBuilder addArray(Collection<T> objects) {
            values.add(new ArrayList<>(objects));
            return this;
        }

        @Override
        public StructuredRecord.SeqBuilder addArray(Object... objects) {
            values.add(new ArrayList<>(Arrays.asList(objects)));
            return this;
        }
    }

    public static class QuickBuilderImpl implements StructuredRecord.QuickBuilder {
        private Schema schema;

        private Object[] values;

        public QuickBuilderImpl() {
        }

        @Override
        public StructuredRecord.QuickBuilder reset() {
            values = new Object[schema.getFields().size()];
            return this;
        }

        @Override
        public StructuredRecord.QuickBuilder of(Schema recordSchema) {
            this.schema = recordSchema;
            return reset();
        }

        @Override
        public StructuredRecord build() {
            return StructuredRecord.create(schema, values.clone());
        }

        @Override
        public StructuredRecord.QuickBuilder setValue(int i, Object object) {
            values[i] = object;
            return this;
        }

        @Override
        public StructuredRecord.QuickBuilder setValue(String key, Object object) {
            int index = schema.getFields().indexOf(schema.getField(key));
            if (index < 0) {
                throw new IllegalArgumentException("No field named " + key);
            }
            values[index] = object;
            return this;
        }
    }

    @Override
    public UUID getUUID(SchemaField[] fields) {
        return UUID.nameUUIDFromBytes(Schema.parser().parse(fields).toString().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public UUID getUUID(Schema nestedSchema) {
        return getUUID(Schema.parser().parse(nestedSchema));
    }

    @Override
    public <T> T toBean(StructuredRecord structuredRecord, Class<T> clazz) throws IllegalStateException {
        try {
            T bean = clazz.getDeclaredConstructor().newInstance();
            SchemaField[] fields = structuredRecord.getSchema();
            Object[] values = valuesOf(structuredRecord);
            for (PropertyDescriptor property : Introspector.getBeanInfo(clazz).getPropertyDescriptors()) {
                int index = indexOf(fields, property.getName());
                if (index < 0 || property.getWriteMethod() == null || values[index] == null) {
                    continue;
                }
                Type type = property.getWriteMethod().getGenericParameterTypes()[0];
                property.getWriteMethod().invoke(bean, toBeanValue(values[index], property.getPropertyType(), type));
            }
            return bean;
        } catch (ReflectiveOperationException | IntrospectionException | RuntimeException e) {
            throw new IllegalStateException("Can not convert record to " + clazz.getName(), e);
        }
    }

    @Override
    public <T> T get(StructuredRecord structuredRecord, String colName) {
        return get(structuredRecord, indexOf(structuredRecord, colName));
    }

    @Override
    public Integer getInt(StructuredRecord structuredRecord, String colName) {
        return getInt(structuredRecord, indexOf(structuredRecord, colName));
    }

    @Override
    public Long getLong(StructuredRecord structuredRecord, String colName) {
        return getLong(structuredRecord, indexOf(structuredRecord, colName));
    }

    @Override
    public String getString(StructuredRecord structuredRecord, String colName) {
        return getString(structuredRecord, indexOf(structuredRecord, colName));
    }

    @Override
    public Float getFloat(StructuredRecord structuredRecord, String colName) {
        return getFloat(structuredRecord, indexOf(structuredRecord, colName));
    }

    @Override
    public Double getDouble(StructuredRecord structuredRecord, String colName) {
        return getDouble(structuredRecord, indexOf(structuredRecord, colName));
    }

    @Override
    public byte[] getBytes(StructuredRecord structuredRecord, String colName) {
        return getBytes(structuredRecord, indexOf(structuredRecord, colName));
    }

    @Override
    public StructuredRecord getRecord(StructuredRecord structuredRecord, String colName) {
        return getRecord(structuredRecord, indexOf(structuredRecord, colName));
    }

    @Override
    public <T> Collection<T> getArray(StructuredRecord structuredRecord, String colName) {
        return getArray(structuredRecord, indexOf(structuredRecord, colName));
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T get(StructuredRecord structuredRecord, int i) {
        return (T) valuesOf(structuredRecord)[i];
    }

    @Override
    public Integer getInt(StructuredRecord structuredRecord, int i) {
        Number value = number(get(structuredRecord, i));
        return value == null ? null : value.intValue();
    }

    @Override
    public Long getLong(StructuredRecord structuredRecord, int i) {
        Number value = number(get(structuredRecord, i));
        return value == null ? null : value.longValue();
    }

    @Override
    public String getString(StructuredRecord structuredRecord, int i) {
        Object value = get(structuredRecord, i);
        return value == null ? null : value.toString();
    }

    @Override
    public Float getFloat(StructuredRecord structuredRecord, int i) {
        Number value = number(get(structuredRecord, i));
        return value == null ? null : value.floatValue();
    }

    @Override
    public Double getDouble(StructuredRecord structuredRecord, int i) {
        Number value = number(get(structuredRecord, i));
        return value == null ? null : value.doubleValue();
    }

    @Override
    public byte[] getBytes(StructuredRecord structuredRecord, int i) {
        Object value = get(structuredRecord, i);
        if (value instanceof ByteBuffer) {
            ByteBuffer buffer = ((ByteBuffer) value).duplicate();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            return bytes;
        }
        if (value instanceof String) {
            return ((String) value).getBytes(StandardCharsets.UTF_8);
        }
        return (byte[]) value;
    }

    @Override
    public StructuredRecord getRecord(StructuredRecord structuredRecord, int i) {
        return get(structuredRecord, i);
    }

    @Override
    public <T> Collection<T> getArray(StructuredRecord structuredRecord, int i) {
        return get(structuredRecord, i);
    }

    @Override
    public String toJSON(StructuredRecord structuredRecord) {
        try {
            return MAPPER.writeValueAsString(toPlain(structuredRecord));
        } catch (JsonProcessingException e) {
            throw new IllegalStateException("Can not write record as JSON", e);
        }
    }

    @Override
    public String toCSV(StructuredRecord structuredRecord, char delimiter, char quote, char escape) {
        return toCSV(structuredRecord, CSVFormat.DEFAULT.builder()
                .setDelimiter(delimiter).setQuote(quote).setEscape(escape).build());
    }

    @Override
    public String toCSV(StructuredRecord structuredRecord) {
        return toCSV(structuredRecord, CSVFormat.DEFAULT);
    }

    @Override
    public String toString(StructuredRecord structuredRecord) {
        return toJSON(structuredRecord);
    }

    @Override
    public void readObject(StructuredRecord structuredRecord, ObjectInputStream in) throws Exception {
        in.defaultReadObject();
    }

    @Override
    public void writeObject(StructuredRecord structuredRecord, ObjectOutputStream out) throws Exception {
        out.defaultWriteObject();
    }

    @Override
    public <T> StructuredRecord create(SchemaField[] fields, T bean) {
        return new RecordImpl(fields, fromBean(fields, bean));
    }

    @Override
    public <T> StructuredRecord create(Schema fields, T bean) {
        return new RecordImpl(fields, fromBean(Schema.parser().parse(fields), bean));
    }

    @Override
    public StructuredRecord create(SchemaField[] fields, Map<String, Object> params) {
        return new RecordImpl(fields, fromMap(fields, params));
    }

    @Override
    public StructuredRecord create(Schema fields, Map<String, Object> params) {
        return new RecordImpl(fields, fromMap(Schema.parser().parse(fields), params));
    }

    @Override
    public StructuredRecord create(SchemaField[] fields, Object[] params) {
        return new RecordImpl(fields, fromValues(fields, params));
    }

    @Override
    public StructuredRecord create(Schema fields, Object[] params) {
        return new RecordImpl(fields, fromValues(Schema.parser().parse(fields), params));
    }

    private static Object[] valuesOf(StructuredRecord structuredRecord) {
        return ((RecordImpl) structuredRecord).values;
    }

    private static int indexOf(SchemaField[] fields, String name) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static int indexOf(StructuredRecord structuredRecord, String colName) {
        int index = indexOf(structuredRecord.getSchema(), colName);
        if (index < 0) {
            throw new IllegalArgumentException("No field named " + colName);
        }
        return index;
    }

    private static Number number(Object value) {
        if (value == null || value instanceof Number) {
            return (Number) value;
        }
        return new BigDecimal(value.toString());
    }

    private static Object[] fromValues(SchemaField[] fields, Object[] params) {
        if (params == null || params.length != fields.length) {
            throw new IllegalArgumentException("Expected " + fields.length + " values");
        }
        Object[] values = new Object[fields.length];
        for (int i = 0; i < fields.length; i++) {
            values[i] = convert(fields[i], params[i]);
        }
        return values;
    }

    private static Object[] fromMap(SchemaField[] fields, Map<String, ?> params) {
        Object[] values = new Object[fields.length];
        for (int i = 0; i < fields.length; i++) {
            values[i] = convert(fields[i], params.get(fields[i].getName()));
        }
        return values;
    }

    private static Object[] fromBean(SchemaField[] fields, Object bean) {
        if (bean instanceof Map) {
            return fromMap(fields, (Map<String, ?>) bean);
        }
        if (bean instanceof Object[]) {
            return fromValues(fields, (Object[]) bean);
        }
        Map<String, Object> properties = new LinkedHashMap<>();
        try {
            for (PropertyDescriptor property : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
                if (property.getReadMethod() != null && indexOf(fields, property.getName()) >= 0) {
                    properties.put(property.getName(), property.getReadMethod().invoke(bean));
                }
            }
        } catch (IntrospectionException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalArgumentException("Can not read bean " + bean.getClass().getName(), e);
        }
        return fromMap(fields, properties);
    }

    /**
     * Turns a given value into the form the field's type keeps: nested records, lists and the
     * numeric classes.
     */
    private static Object convert(SchemaField field, Object value) {
        if (value == null) {
            return null;
        }
        switch (field.getType()) {
            case RECORD:
                if (value instanceof StructuredRecord) {
                    return value;
                }
                return new RecordImpl(field.getFields(), fromBean(field.getFields(), value));
            case ARRAY:
                Collection<?> items = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
                List<Object> list = new ArrayList<>();
                for (Object item : items) {
                    list.add(convert(field.getFields()[0], item));
                }
                return list;
            case INTEGER:
            case INT32:
                return number(value).intValue();
            case LONG:
            case INT64:
                return number(value).longValue();
            case FLOAT:
            case FLOAT32:
                return number(value).floatValue();
            case DOUBLE:
            case FLOAT64:
                return number(value).doubleValue();
            case INT8:
                return number(value).byteValue();
            case STRING:
            case CLOB:
                return value.toString();
            case ENUM:
                if (field.getSymbols() != null && !field.getSymbols().contains(value.toString())) {
                    throw new IllegalArgumentException(value + " is not a symbol of " + field.getName());
                }
                return value.toString();
            default:
                return value;
        }
    }

    private static Map<String, Object> toPlain(StructuredRecord structuredRecord) {
        SchemaField[] fields = structuredRecord.getSchema();
        Object[] values = valuesOf(structuredRecord);
        Map<String, Object> plain = new LinkedHashMap<>();
        for (int i = 0; i < fields.length; i++) {
            plain.put(fields[i].getName(), toPlain(values[i]));
        }
        return plain;
    }

    private static Object toPlain(Object value) {
        if (value instanceof StructuredRecord) {
            return toPlain((StructuredRecord) value);
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(toPlain(item));
            }
            return list;
        }
        return value;
    }

    private static String toCSV(StructuredRecord structuredRecord, CSVFormat format) {
        Object[] values = valuesOf(structuredRecord);
        Object[] cells = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            Object value = values[i];
            boolean nested = value instanceof StructuredRecord || value instanceof Collection;
            try {
                cells[i] = nested ? MAPPER.writeValueAsString(toPlain(value)) : value;
            } catch (JsonProcessingException e) {
                throw new IllegalStateException("Can not write record as CSV", e);
            }
        }
        return format.format(cells);
    }

    private static Object toBeanValue(Object value, Class<?> target, Type genericType)
            throws ReflectiveOperationException {
        if (value instanceof StructuredRecord && !target.isInstance(value)) {
            return ((StructuredRecord) value).toBean(target);
        }
        if (value instanceof Collection) {
            Class<?> itemClass = Object.class;
            if (genericType instanceof ParameterizedType
                    && ((ParameterizedType) genericType).getActualTypeArguments()[0] instanceof Class) {
                itemClass = (Class<?>) ((ParameterizedType) genericType).getActualTypeArguments()[0];
            }
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(toBeanValue(item, itemClass, itemClass));
            }
            return list;
        }
        if (target.isEnum() && value instanceof String) {
            return Enum.valueOf(target.asSubclass(Enum.class), (String) value);
        }
        if (value instanceof Number && !target.isInstance(value)) {
            Number number = (Number) value;
            if (target == int.class || target == Integer.class) {
                return number.intValue();
            } else if (target == long.class || target == Long.class) {
                return number.longValue();
            } else if (target == float.class || target == Float.class) {
                return number.floatValue();
            } else if (target == double.class || target == Double.class) {
                return number.doubleValue();
            } else if (target == byte.class || target == Byte.class) {
                return number.byteValue();
            }
        }
        return value;
    }
}
