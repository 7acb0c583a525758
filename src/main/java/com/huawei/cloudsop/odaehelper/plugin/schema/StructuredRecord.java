/*
 * Holds a serializable record's schema in flat form (a SchemaField array) or nested form (Schema),
 * and hands nearly every operation to one shared IStructuredRecord delegate. The delegate is
 * loaded by class name through ProxyObjectUtil on first use and cached in a static field.
 * Constructors, typed getters by name or index, bean/JSON/CSV/String conversion, the Java
 * serialization hooks and the static create factories all go through that same object. Each
 * constructor stores only one schema form, and getSchema or getNestedSchema parse the other form
 * on demand.
 */
package com.huawei.cloudsop.odaehelper.plugin.schema;

import com.huawei.cloudsop.odaehelper.ProxyObjectUtil;
import com.huawei.cloudsop.odaehelper.schema.Schema;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.ArrayUtils;

/**
 * contain Schema and implements Serializable
 * Implementation of result of user's data processing logic
 * Ps: values can be read both by field name and by index
 *
 */
public abstract class StructuredRecord implements Serializable {

    /**
     * flat schema fields
     */
    protected SchemaField[] schema;

    /**
     * can cover complicated data type
     */
    protected Schema nestedSchema;

    /**
     * custom uuid to uniquely identify schema instance.
     */
    protected UUID uuid;

    /**
     * Fixed stream identifier; changing it makes previously serialized records fail to deserialize
     * with an InvalidClassException.
     */
    private static final long serialVersionUID = -3821804976526502111L;

    /**
     * Shared by every record and every static factory; stays null until the first call to
     * getStructuredRecordCreator fills it.
     */
    private static IStructuredRecord structuredRecordCreatorGlobal = null;

    /**
     * Both arguments are validated before any state is set; data is only checked for null here and
     * this constructor does not store it.
     */
    public StructuredRecord(SchemaField[] schema, Object data) {
        if (schema == null || schema.length == 0) {
            // user's responsibility that need user to give me the correct information
            throw new IllegalArgumentException("schema should not be null or empty");
        }
        if (data == null) {
            // user's responsibility that need user to give me the correct information
            throw new IllegalArgumentException("data can not be null");
        }
        this.schema = schema;
        IStructuredRecord structuredRecordCreator = getStructuredRecordCreator();
        // Obtaining the UUID forces the delegate to load, so constructing any record triggers the
        // lazy lookup below.
        this.uuid = structuredRecordCreator.getUUID(schema);
    }

    public StructuredRecord(Schema schema, Object data) {
        // The null check short-circuits before getFields is called; a schema whose field list is
        // empty is rejected like a null one.
        if (schema == null || schema.getFields().size() == 0) {
            // user's responsibility that need user to give me the correct information
            throw new IllegalArgumentException("schema should not be null or empty");
        }
        if (data == null) {
            // user's responsibility that need user to give me the correct information
            throw new IllegalArgumentException("data can not be null");
        }
        // Only the nested form is kept; the flat schema field stays null, so getSchema has to
        // parse nestedSchema.
        this.nestedSchema = schema;
        IStructuredRecord structuredRecordCreator = getStructuredRecordCreator();
        this.uuid = structuredRecordCreator.getUUID(schema);
    }

    /**
     * get one-dimension SchemaField Array
     *
     * @return the flat schema, parsed from the nested schema if no flat one is set
     */
    public SchemaField[] getSchema() {
        // isNotEmpty treats both null and a zero-length array as empty, so a record built from a
        // nested schema always falls through to the parse.
        if (ArrayUtils.isNotEmpty(schema)) {
            return schema;
        }
        // The parsed array is not stored back into schema, so every call parses again.
        return Schema.parser().parse(nestedSchema);
    }

    /**
     * get multi-dimension Schema fields
     *
     * @return the nested schema, parsed from the flat schema if no nested one is set
     */
    public Schema getNestedSchema() {
        // For a record built from a flat array nestedSchema is null, and the flat fields are
        // parsed on each call without caching.
        if (Objects.nonNull(nestedSchema)) {
            return nestedSchema;
        }
        return Schema.parser().parse(schema);
    }

    /**
     * to java pojo
     *
     * @param clazz class object
     * @param <T>    elastic params
     * @return bean
     * @throws IllegalStateException new cause
     */
    public <T> T toBean(Class<T> clazz) throws IllegalStateException {
        // Conversion to the target class is done entirely by the delegate; its failures surface as
        // IllegalStateException.
        IStructuredRecord structuredRecordCreator = getStructuredRecordCreator();
        return structuredRecordCreator.toBean(this, clazz);
    }

    /**
     * Name-based getters pass this record and the field name to the delegate, which does the
     * lookup and any type conversion.
     */
    public <T> T get(String fieldName) {
        IStructuredRecord structuredRecordCreator = getStructuredRecordCreator();
        return structuredRecordCreator.get(this, fieldName);
    }

    public Integer getInt(String fieldName) {
        IStructuredRecord structuredRecordCreator = getStructuredRecordCreator();
        return structuredRecordCreator.getInt(this, fieldName);
    }

    public Long getLong(String fieldName) {
        IStructuredRecord structuredRecordCreator = getStructuredRecordCreator();
        return structuredRecordCreator.getLong(this, fieldName);
    }

    public String getString(String fieldName) {
        IStructuredRecord structuredRecordCreator = getStructuredRecordCreator();
        return structuredRecordCreator.getString(this, fieldName);
    }

    public Float getFloat(String fieldName) {
        IStructuredRecord structuredRecordCreator = getStructuredRecordCreator();
        return structuredRecordCreator.getFloat(this, fieldName);
    }

    public Double getDouble(String fieldName) {
        IStructuredRecord structuredRecordCreator = getStructuredRecordCreator();
        return structuredRecordCreator.getDouble(this, fieldName);
    }

    public byte[] getBytes(String fieldName) {
        IStructuredRecord structuredRecordCreator = getStructuredRecordCreator();
        return structuredRecordCreator.getBytes(this, fieldName);
    }

    public StructuredRecord getRecord(String fieldName) {
        IStructuredRecord structuredRecordCreator = getStructuredRecordCreator();
        return structuredRecordCreator.getRecord(this, fieldName);
    }

    public <T> Collection<T> getArray(String fieldName) {
        IStructuredRecord structuredRecordCreator = getStructuredRecordCreator();
        return structuredRecordCreator.getArray(this, fieldName);
    }

    // By index data

    public <T> T get(int index) {
        // Index-based getters mirror the name-based ones, resolving the position against the
        // record's schema inside the delegate.
        IStructuredRecord structuredRecordCreator = getStructuredRecordCreator();
        return structuredRecordCreator.get(this, index);
    }

    public Integer getInt(int index) {
        IStructuredRecord structuredRecordCreator = getStructuredRecordCreator();
        return structuredRecordCreator.getInt(this, index);
    }

    public Long getLong(int index) {
        IStructuredRecord structuredRecordCreator = getStructuredRecordCreator();
        return structuredRecordCreator.getLong(this, index);
    }

    public String getString(int index) {
        IStructuredRecord structuredRecordCreator = getStructuredRecordCreator();
        return structuredRecordCreator.getString(this, index);
    }

    public Float getFloat(int index) {
        IStructuredRecord structuredRecordCreator = getStructuredRecordCreator();
        return structuredRecordCreator.getFloat(this, index);
    }

    public Double getDouble(int index) {
        IStructuredRecord structuredRecordCreator = getStructuredRecordCreator();
        return structuredRecordCreator.getDouble(this, index);
    }

    public byte[] getBytes(int index) {
        IStructuredRecord structuredRecordCreator = getStructuredRecordCreator();
        return structuredRecordCreator.getBytes(this, index);
    }

    public StructuredRecord getRecord(int index) {
        IStructuredRecord structuredRecordCreator = getStructuredRecordCreator();
        return structuredRecordCreator.getRecord(this, index);
    }

    public <T> Collection<T> getArray(int index) {
        IStructuredRecord structuredRecordCreator = getStructuredRecordCreator();
        return structuredRecordCreator.getArray(this, index);
    }

    public String toJSON() {
        IStructuredRecord structuredRecordCreator = getStructuredRecordCreator();
        return structuredRecordCreator.toJSON(this);
    }

    /**
     * Delimiter, quote and escape characters are passed through unchanged; the no-argument toCSV
     * below leaves the choice of characters to the delegate.
     */
    public String toCSV(char delimiter, char quote, char escape) {
        IStructuredRecord structuredRecordCreator = getStructuredRecordCreator();
        return structuredRecordCreator.toCSV(this, delimiter, quote, escape);
    }

    public String toCSV() {
        IStructuredRecord structuredRecordCreator = getStructuredRecordCreator();
        return structuredRecordCreator.toCSV(this);
    }

    @Override
    public String toString() {
        // toString is also delegated, so printing a record forces the delegate to load.
        IStructuredRecord structuredRecordCreator = getStructuredRecordCreator();
        return structuredRecordCreator.toString(this);
    }

    /**
     * Java serialization calls this private hook; it does not call defaultReadObject itself, so
     * restoring schema, nestedSchema and uuid depends on the delegate.
     */
    private void readObject(ObjectInputStream in) throws Exception {
        IStructuredRecord structuredRecordCreator = getStructuredRecordCreator();
        structuredRecordCreator.readObject(this, in);
    }

    /**
     * Must stay symmetric with readObject: whatever the delegate writes here is what its
     * readObject has to consume.
     */
    private void writeObject(ObjectOutputStream out) throws Exception {
        IStructuredRecord structuredRecordCreator = getStructuredRecordCreator();
        structuredRecordCreator.writeObject(this, out);
    }

    // static methods to build my instance

    public static <T> StructuredRecord create(SchemaField[] schema, T bean) {
        // Factories build concrete records through the delegate, since this class is abstract.
        IStructuredRecord structuredRecordCreator = getStructuredRecordCreator();
        return structuredRecordCreator.create(schema, bean);
    }

    public static <T> StructuredRecord create(Schema nestedSchema, T bean) {
        IStructuredRecord structuredRecordCreator = getStructuredRecordCreator();
        return structuredRecordCreator.create(nestedSchema, bean);
    }

    /**
     * Overload resolution happens at compile time: an argument statically typed as Map or Object[]
     * selects these more specific overloads, while one typed as Object goes to the generic bean
     * overload.
     */
    public static StructuredRecord create(SchemaField[] schema, Map<String, Object> data) {
        IStructuredRecord structuredRecordCreator = getStructuredRecordCreator();
        return structuredRecordCreator.create(schema, data);
    }


    public static StructuredRecord create(Schema nestedSchema, Map<String, Object> data) {
        IStructuredRecord structuredRecordCreator = getStructuredRecordCreator();
        return structuredRecordCreator.create(nestedSchema, data);
    }


    public static StructuredRecord create(SchemaField[] schema, Object[] data) {
        IStructuredRecord structuredRecordCreator = getStructuredRecordCreator();
        return structuredRecordCreator.create(schema, data);
    }


    public static StructuredRecord create(Schema nestedSchema, Object[] data) {
        IStructuredRecord structuredRecordCreator = getStructuredRecordCreator();
        return structuredRecordCreator.create(nestedSchema, data);
    }

    /* ----------------------------------------------------
     * Default Implementation
     * ---------------------------------------------------- */

    private static IStructuredRecord getStructuredRecordCreator() {
        // The implementation class is resolved by its fully qualified name at runtime, and the
        // result is kept for all later calls.
        if (structuredRecordCreatorGlobal == null) {
            structuredRecordCreatorGlobal = ProxyObjectUtil.getProxyObject("com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecordImpl");
        }
        return structuredRecordCreatorGlobal;
    }


    /**
     * Each method mirrors a StructuredRecord method and takes the target record as its first
     * argument, so one shared delegate can serve every record.
     */
    interface IStructuredRecord {

        /**
         * UUID derived from the flat fields, used by the array constructor.
         */
        UUID getUUID(SchemaField[] fields);

        /**
         * UUID derived from the nested schema, used by the Schema constructor.
         */
        UUID getUUID(Schema nestedSchema);

        <T> T toBean(StructuredRecord structuredRecord, Class<T> clazz) throws IllegalStateException;

        <T> T get(StructuredRecord structuredRecord, String colName);

        Integer getInt(StructuredRecord structuredRecord, String colName);

        Long getLong(StructuredRecord structuredRecord, String colName);

        String getString(StructuredRecord structuredRecord, String colName);

        Float getFloat(StructuredRecord structuredRecord, String colName);

        Double getDouble(StructuredRecord structuredRecord, String colName);

        byte[] getBytes(StructuredRecord structuredRecord, String colName);

        StructuredRecord getRecord(StructuredRecord structuredRecord, String colName);

        <T> Collection<T> getArray(StructuredRecord structuredRecord, String colName);

        <T> T get(StructuredRecord structuredRecord, int i);

        Integer getInt(StructuredRecord structuredRecord, int i);

        Long getLong(StructuredRecord structuredRecord, int i);

        String getString(StructuredRecord structuredRecord, int i);

        Float getFloat(StructuredRecord structuredRecord, int i);

        Double getDouble(StructuredRecord structuredRecord, int i);

        byte[] getBytes(StructuredRecord structuredRecord, int i);

        StructuredRecord getRecord(StructuredRecord structuredRecord, int i);

        <T> Collection<T> getArray(StructuredRecord structuredRecord, int i);

        String toJSON(StructuredRecord structuredRecord);

        String toCSV(StructuredRecord structuredRecord, char delimiter, char quote, char escape);

        String toCSV(StructuredRecord structuredRecord);

        String toString(StructuredRecord structuredRecord);

        /**
         * Receives the record being deserialized together with the stream; paired with writeObject
         * below.
         */
        void readObject(StructuredRecord structuredRecord, ObjectInputStream in) throws Exception;

        void writeObject(StructuredRecord structuredRecord, ObjectOutputStream out) throws Exception;

        <T> StructuredRecord create(SchemaField[] fields, T bean);

        <T> StructuredRecord create(Schema fields, T bean);

        /**
         * Map-based creation; the meaning of the keys is decided by the implementation.
         */
        StructuredRecord create(SchemaField[] fields, Map<String, Object> params);

        StructuredRecord create(Schema fields, Map<String, Object> params);

        StructuredRecord create(SchemaField[] fields, Object[] params);

        StructuredRecord create(Schema fields, Object[] params);
    }

    // Some convenient builder tools

    public static SeqBuilder seqBuilder() {
        // Unlike the record delegate, builders are not cached in this class; each call asks
        // ProxyObjectUtil again.
        return ProxyObjectUtil.getProxyObject("com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecordImpl$SeqBuilderImpl");
    }

    public static QuickBuilder quickBuilder() {
        return ProxyObjectUtil.getProxyObject("com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecordImpl$QuickBuilderImpl");
    }

    /**
     * Base contract shared by both builders; the subinterfaces redeclare of with a narrower return
     * type so chained calls keep their specific builder type.
     */
    public interface Builder {

        Builder reset();

        Builder of(Schema schema);

        StructuredRecord build();
    }

    public interface SeqBuilder extends Builder {

        /**
         * Returns SeqBuilder so that additions can be chained.
         */
        SeqBuilder addValue(Object object);

        SeqBuilder addValues(Collection<Object> objects);

        /**
         * A Collection whose static type is not Collection<Object>, such as List<String>, does not
         * match the overload above and arrives here as a single vararg element.
         */
        SeqBuilder addValues(Object... objects);

        <T> SeqBuilder addArray(Collection<T> objects);

        /**
         * Any Collection argument binds to the generic addArray overload above; other arguments,
         * including arrays, land here.
         */
        SeqBuilder addArray(Object... objects);

        SeqBuilder of(Schema schema);
    }

    public interface QuickBuilder extends Builder {

        /**
         * Sets a value by position, in contrast to the name-keyed overload below.
         */
        QuickBuilder setValue(int i, Object object);

        /**
         * Sets a value by field name.
         */
        QuickBuilder setValue(String key, Object object);

        /**
         * Covariant override so that of can sit in a QuickBuilder chain without a cast.
         */
        QuickBuilder of(Schema schema);
    }

}
