/*
 * Models a type description as a tree of schema objects and writes it out as JSON. Static
 * factories pick the concrete class: create looks the type up in SCHEMA_MAP and calls the matching
 * constructor, while arrays and enums have their own factories, and building records and parsing
 * go through builder and parser, which are loaded by class name. Every concrete class here extends
 * NamedSchema, which holds name, doc and custom props. toString drives a Jackson generator down
 * the tree, with each node's toJson writing its own object and recursing into array items or
 * record field types.
 */
package com.huawei.cloudsop.odaehelper.schema;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.cloudsop.odaehelper.ProxyObjectUtil;
import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaField;
import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaFieldType;
import com.huawei.cloudsop.odaehelper.schema.exception.SchemaException;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * 本地元数据描述类。对应于Avro Schema.
 *
 * <p>
 * 实例仅应该由SchemaBuilder创建.
 *
 */
public abstract class Schema implements Serializable {

    /**
     * 版本号.
     */
    private static final long serialVersionUID = -3153230786415460087L;

    /**
     * Shared by every toString call; the static block below configures it once, after MAPPER has
     * been built on it.
     */
    private static final JsonFactory FACTORY = new JsonFactory();

    /**
     * Built on FACTORY so the mapper and the generators share one factory configuration.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper(FACTORY);

    /**
     * 类型到创建方法的映射.
     */
    private static final Map<SchemaFieldType, ISchemaFunction> SCHEMA_MAP = new HashMap<>();

    static {
        // Lets JSON read through this factory contain comments; it does not change what generators
        // write.
        FACTORY.enable(JsonParser.Feature.ALLOW_COMMENTS);
        // Attaches the mapper as codec so generators from this factory can delegate writeObject
        // calls for values they cannot write directly.
        FACTORY.setCodec(MAPPER);

        // 初始化操作 初始化方法映射关系
        SCHEMA_MAP.put(SchemaFieldType.STRING, StringSchema::new);
        // Each entry binds a type to a constructor reference whose (props, doc, name) signature
        // matches ISchemaFunction. RECORD, ARRAY and ENUM have no entry, so create rejects them;
        // those must be made through RecordSchema, createArray or createEnumType.
        SCHEMA_MAP.put(SchemaFieldType.BYTES, BytesSchema::new);
        SCHEMA_MAP.put(SchemaFieldType.INTEGER, IntSchema::new);
        SCHEMA_MAP.put(SchemaFieldType.LONG, LongSchema::new);
        SCHEMA_MAP.put(SchemaFieldType.FLOAT, FloatSchema::new);
        SCHEMA_MAP.put(SchemaFieldType.DOUBLE, DoubleSchema::new);
        SCHEMA_MAP.put(SchemaFieldType.BOOLEAN, BooleanSchema::new);
        SCHEMA_MAP.put(SchemaFieldType.CLOB, ClobSchema::new);
        SCHEMA_MAP.put(SchemaFieldType.DATE, DateSchema::new);
        SCHEMA_MAP.put(SchemaFieldType.DATETIME, DatetimeSchema::new);
        SCHEMA_MAP.put(SchemaFieldType.TIMESTAMP, TimestampSchema::new);
        SCHEMA_MAP.put(SchemaFieldType.NUMBER, NumberSchema::new);
        SCHEMA_MAP.put(SchemaFieldType.OBJECT, ObjectSchema::new);
        SCHEMA_MAP.put(SchemaFieldType.INT8, INT8::new);
        SCHEMA_MAP.put(SchemaFieldType.INT32, INT32::new);
        SCHEMA_MAP.put(SchemaFieldType.FLOAT32, FLOAT32::new);
        SCHEMA_MAP.put(SchemaFieldType.INT64, INT64::new);
        SCHEMA_MAP.put(SchemaFieldType.FLOAT64, FLOAT64::new);
    }

    /**
     * Drives the is*Schema predicates and the type written to JSON; it can be replaced later
     * through setSchemaFieldType.
     */
    private SchemaFieldType schemaFieldType;

    protected Schema(SchemaFieldType type) {
        schemaFieldType = type;
    }

    /**
     * 获得SchemaBuilder.
     *
     * @return schemaBuilder
     */
    public static SchemaBuilder builder() {
        // The implementation is named only as a string and obtained through ProxyObjectUtil, so a
        // rename of that nested class is not caught by the compiler.
        return ProxyObjectUtil.getProxyObject(
                "com.huawei.cloudsop.odaehelper.schema.SchemaImpl$SchemaBuilderImpl");
    }

    /**
     * 获得SchemaParser.
     *
     * @return schemaParser
     */
    public static SchemaParser parser() {
        // Resolved the same way as builder, from the SchemaParserImpl class name.
        return ProxyObjectUtil.getProxyObject(
                "com.huawei.cloudsop.odaehelper.schema.SchemaImpl$SchemaParserImpl");
    }

    /**
     * 创建数组类型.
     *
     * @param items    子类型
     * @param props    字段自定义属性
     * @param doc      字段文档
     * @param name     名称
     * @return 结果
     */
    public static Schema createArray(Schema items,
            Map<String, String> props,
            String doc,
            String name) {
        // items is stored as given and written by recursion in toJson, so it must be non-null by
        // the time the schema is serialized.
        return new ArraySchema(items, props, doc, name);
    }

    /**
     * 创建非复合类型.
     *
     * @param type 类型
     * @return 结果
     */
    public static Schema create(SchemaFieldType type) {
        // An empty doc and name are dropped from the JSON output, so create(SchemaFieldType.LONG)
        // writes an object holding only the type key.
        return create(type, Collections.emptyMap(), "", "");
    }

    /**
     * 创建枚举类型.
     *
     * @param symbols 枚举值数组
     * @return 结果
     */
    public static Schema createEnumType(List<String> symbols) {
        // Same defaults as create: no props, and an empty doc and name, which toJson omits.
        return createEnumType(Collections.emptyMap(), "", "", symbols);
    }

    /**
     * 创建非复杂类型.
     *
     * @param type          类型
     * @param outerProps  字段自定义属性
     * @param doc           字段文档
     * @param name          名称
     * @return 结果
     */
    public static Schema create(SchemaFieldType type,
            Map<String, String> outerProps,
            String doc,
            String name) {
        // Lookup trace: INTEGER finds IntSchema::new and returns a new IntSchema. RECORD finds no
        // entry, so function is null, schema stays null and a SchemaException naming the type is
        // thrown. A null type ends the same way, since HashMap.get(null) returns null when no null
        // key was put.
        ISchemaFunction function = SCHEMA_MAP.get(type);
        Schema schema = function == null ? null : function.apply(outerProps, doc, name);
        if (schema == null) {
            throw new SchemaException("Can't create a: " + type);
        }
        return schema;
    }

    /**
     * 创建枚举类型.
     *
     * @param props   字段自定义属性
     * @param doc     字段文档
     * @param name    枚举名称
     * @param symbols 枚举值数组
     * @return 结果
     */
    public static Schema createEnumType(Map<String, String> props,
            String doc,
            String name,
            List<String> symbols) {
        // Null and empty lists are rejected; duplicate or null symbols inside the list are not
        // checked.
        if (Objects.isNull(symbols) || symbols.size() == 0) {
            throw new SchemaException("Symbols can not been empty for enum type.");
        }
        // EnumSchema goes through the NamedSchema constructor that fixes the type to ENUM and
        // keeps the list as given.
        return new EnumSchema(props, doc, name, symbols);
    }

    /**
     * 是否是记录.
     *
     * @return 是否是记录
     */
    public boolean isRecordSchema() {
        return schemaFieldType == SchemaFieldType.RECORD;
    }

    /**
     * 是否是数组.
     *
     * @return 是否是数组
     */
    public boolean isArraySchema() {
        return schemaFieldType == SchemaFieldType.ARRAY;
    }

    /**
     * 是否是嵌套类型.
     *
     * @return 是否是嵌套类型
     */
    public boolean isNestedSchema() {
        // Only RECORD and ARRAY count as nested; ENUM and OBJECT do not.
        return isRecordSchema() || isArraySchema();
    }

    /**
     * 是否是基本类型.
     *
     * @return 是否是基本类型
     */
    public boolean isPrimitiveSchema() {
        // So every type other than RECORD and ARRAY, ENUM and OBJECT included, reports primitive.
        return !isNestedSchema();
    }

    /**
     * 是否是复杂类型.
     *
     * @return 是否是复杂类型
     */
    public boolean isComplexSchema() {
        // Default for leaf types; ArraySchema always answers true, and RecordSchema answers true
        // when any field's type is nested.
        return false;
    }

    /**
     * tostring的结果.
     */
    public String toJsonString() {
        // Returns the same JSON text as toString.
        return toString();
    }

    /**
     * 获取类型为记录的字段列表.
     *
     * @return 字段列表
     */
    public List<Field> getFields() {
        // The base versions of all four field accessors throw; a subclass that holds fields must
        // override them to be usable.
        throw new SchemaException("Not a record.");
    }

    /**
     * 根据字段下标获取字段.
     *
     * @param fieldIndex 字段下标
     * @return 字段
     */
    public Field getField(int fieldIndex) {
        throw new SchemaException("Not a record.");
    }

    /**
     * 根据字段名称获取字段.
     *
     * @param name 字段名称
     * @return 字段
     */
    public Field getField(String name) {
        throw new SchemaException("Not a record.");
    }

    /**
     * 是否含有字段.
     *
     * @return 是否含有字段
     */
    public boolean hasField(String fieldName) {
        throw new SchemaException("Not a record.");
    }

    @Override
    public String toString() {
        try {
            // Resources close in reverse order, so the generator closes before the writer. The
            // text is read after flush, so buffered output is included.
            try (StringWriter writer = new StringWriter();
                    JsonGenerator gen = FACTORY.createGenerator(writer)) {
                toJson(gen);
                gen.flush();
                return writer.toString();
            }
        } catch (IOException e) {
            // Checked I/O errors from generation are rethrown as the unchecked SchemaException, so
            // callers of toString need no handler.
            throw new SchemaException("Schema to string error.", e);
        }
    }

    void toJson(JsonGenerator gen) throws IOException {
        // Writes the type as a bare JSON string; classes extending NamedSchema replace this with a
        // full object.
        gen.writeString(SchemaFieldType.convertEnum(schemaFieldType));
    }

    /**
     * Changing the type after construction changes the predicates and the JSON type value, but not
     * the concrete class or its toJson.
     */
    public void setSchemaFieldType(final SchemaFieldType schemaFieldType) {
        this.schemaFieldType = schemaFieldType;
    }

    public SchemaFieldType getSchemaFieldType() {
        return schemaFieldType;
    }

    /**
     * Parser类.
     */
    public interface SchemaParser {
        /**
         * parser of.
         *
         * @return result
         */
        SchemaParser of();

        /**
         * parser parse.
         *
         * @param json json串
         * @return result
         */
        Schema parse(String json);

        /**
         * parse.
         *
         * @param json   json串
         * @param strict 是否严格模式
         * @return result
         */
        Schema parse(String json, boolean strict);

        /**
         * parse.
         *
         * @param schemaFields field
         * @return result
         */
        Schema parse(SchemaField[] schemaFields);

        /**
         * schema类转为schemaField.
         *
         * @param schema schema
         * @return schemaField
         */
        SchemaField[] parse(Schema schema);
    }

    /**
     * SchemaBuilder.
     *
     */
    public interface SchemaBuilder {
        /**
         * builder of.
         *
         * @return 结果
         */
        SchemaBuilder of();

        /**
         * with name.
         *
         * @param name name
         * @return 结果
         */
        SchemaBuilder withName(String name);

        /**
         * add Field.
         *
         * @param field 字段
         * @return 结果
         */
        SchemaBuilder addField(Field field);

        /**
         * add Field.
         *
         * @param name 字段名称
         * @param type 字段类型
         * @return 结果
         */
        SchemaBuilder addField(String name, SchemaFieldType type);

        /**
         * add Fields.
         *
         * @param fields 字段列表
         * @return 结果
         */
        SchemaBuilder addFields(List<Field> fields);

        /**
         * add Fields.
         *
         * @param fields 字段
         * @return 结果
         */
        SchemaBuilder addFields(Field... fields);

        /**
         * add int filed.
         *
         * @param name 字段名
         * @return 结果
         */
        SchemaBuilder addIntField(String name);

        /**
         * add long field.
         *
         * @param name 字段名
         * @return 结果
         */
        SchemaBuilder addLongField(String name);

        /**
         * add float field.
         *
         * @param name 浮点类型字段
         * @return 结果
         */
        SchemaBuilder addFloatField(String name);

        /**
         * add double field.
         *
         * @param name 字段名称
         * @return 结果
         */
        SchemaBuilder addDoubleField(String name);

        /**
         * add string field.
         *
         * @param name 字段名称
         * @return 结果
         */
        SchemaBuilder addStringField(String name);

        /**
         * add bytes field.
         *
         * @param name 字段名称
         * @return 结果
         */
        SchemaBuilder addBytesField(String name);

        /**
         * 字段嵌套.
         *
         * @param fieldName  字段名称
         * @param fieldType  字段类型
         * @param fieldDoc   字段描述
         * @param outerProps 外层props
         * @return 结果
         */
        SchemaBuilder addField(String fieldName,
                Schema fieldType,
                String fieldDoc,
                Map<String, String> outerProps);

        /**
         * add field.
         *
         * @param fieldName  字段名称
         * @param fieldType  字段类型
         * @param outerProps 外层props
         * @return 结果
         */
        SchemaBuilder addField(String fieldName, Schema fieldType, Map<String, String> outerProps);

        /**
         * add field.
         *
         * @param fieldName 字段名称
         * @param fieldType 字段类型
         * @param fieldDoc  字段描述
         * @return 结果
         */
        SchemaBuilder addField(String fieldName, Schema fieldType, String fieldDoc);

        /**
         * add field.
         *
         * @param fieldName 字段名称
         * @param fieldType 字段类型
         * @return 结果
         */
        SchemaBuilder addField(String fieldName, Schema fieldType);

        /**
         * 构建.
         *
         * @return 结果
         */
        Schema build();
    }

    /**
     * 整型 8.
     *
     */
    public static class INT8 extends NamedSchema {
        private static final long serialVersionUID = 4206122371091144920L;

        /**
         * Public constructor, so INT8 can be built directly as well as through create with
         * SchemaFieldType.INT8.
         */
        public INT8(Map<String, String> props, String doc, String name) {
            super(SchemaFieldType.INT8, props, doc, name);
        }
    }

    /**
     * 整型 32.
     *
     */
    public static class INT32 extends NamedSchema {
        private static final long serialVersionUID = -314391131974872256L;

        public INT32(Map<String, String> props, String doc, String name) {
            super(SchemaFieldType.INT32, props, doc, name);
        }
    }

    /**
     * 整型 64.
     *
     */
    public static class INT64 extends NamedSchema {
        private static final long serialVersionUID = -314391131974872266L;

        public INT64(Map<String, String> props, String doc, String name) {
            super(SchemaFieldType.INT64, props, doc, name);
        }
    }

    /**
     * 浮点型 32.
     *
     */
    public static class FLOAT32 extends NamedSchema {
        private static final long serialVersionUID = -314391131974872276L;

        public FLOAT32(Map<String, String> props, String doc, String name) {
            super(SchemaFieldType.FLOAT32, props, doc, name);
        }
    }

    /**
     * 浮点型 64.
     *
     */
    public static class FLOAT64 extends NamedSchema {
        private static final long serialVersionUID = -314391131974872286L;

        public FLOAT64(Map<String, String> props, String doc, String name) {
            super(SchemaFieldType.FLOAT64, props, doc, name);
        }
    }

    /**
     * 数组元数据.
     *
     */
    public static class ArraySchema extends NamedSchema {
        private static final long serialVersionUID = 1492367078743184811L;

        private Schema items;

        /**
         * Private; instances come only from createArray.
         */
        private ArraySchema(Schema items, Map<String, String> props, String doc, String name) {
            super(SchemaFieldType.ARRAY, props, doc, name);
            this.items = items;
        }

        @Override
        void toJson(JsonGenerator gen) throws IOException {
            // Output order: name when non-empty, type array, items as a nested schema, doc when
            // non-empty, then custom props flattened as top-level keys. Example:
            // createArray(create(INTEGER), emptyMap, "", "tags") gives name tags, type array, and
            // an items object holding only the integer type.
            gen.writeStartObject();

            writeStringFieldIfNotNull(gen, "name", getName());
            gen.writeStringField("type", "array");

            gen.writeFieldName("items");
            // Recursion: items may itself be an array or a record, giving nested JSON to any
            // depth.
            items.toJson(gen);

            writeStringFieldIfNotNull(gen, "doc", getDoc());
            writeProps(gen, getProps());

            gen.writeEndObject();
        }

        @Override
        public boolean isComplexSchema() {
            // Always true, even when items is a primitive type.
            return true;
        }

        public Schema getItems() {
            return items;
        }
    }

    /**
     * 字段元类.
     *
     */
    protected static class RecordSchema extends NamedSchema {
        private static final long serialVersionUID = -1882527030456783570L;

        /**
         * Stored as given, not copied; the array order is the output order in fieldsToJson.
         */
        protected Field[] fields;

        /**
         * Record-level props and doc are fixed to empty, so they never appear in the record's
         * JSON; per-field attributes live on each Field.
         */
        protected RecordSchema(Field[] fields, String name) {
            super(SchemaFieldType.RECORD, Collections.emptyMap(), "", name);
            this.fields = fields;
        }

        @Override
        void toJson(JsonGenerator gen) throws IOException {
            gen.writeStartObject();
            writeStringFieldIfNotNull(gen, "name", getName());
            gen.writeStringField("type", "record");
            gen.writeFieldName("fields");

            fieldsToJson(gen);
            gen.writeEndObject();
        }

        void fieldsToJson(JsonGenerator gen) throws IOException {
            gen.writeStartArray();
            // Each field becomes one JSON object: name if non-empty, the type schema written
            // recursively, doc if non-empty, outer props flattened, then inner props under
            // properties. Example: Field.of("age", create(INTEGER)) writes name age and a type
            // object; its doc is empty and its props map empty, so nothing more is written.
            for (Field field : fields) {
                gen.writeStartObject();
                writeStringFieldIfNotNull(gen, "name", field.getName());
                gen.writeFieldName("type");
                field.getType().toJson(gen);
                writeStringFieldIfNotNull(gen, "doc", field.getDoc());
                writeProps(gen, field.getProps());
                writeInnerProps(gen, field.getProperties());
                gen.writeEndObject();
            }
            gen.writeEndArray();
        }

        @Override
        public boolean isComplexSchema() {
            // Looks one level down only and stops at the first nested field type. Example: with
            // fields int then array, the loop returns true at the second field; a record whose
            // fields are all primitive returns false.
            for (Field field : fields) {
                if (field.getType().isNestedSchema()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 含名称的类型.
     *
     */
    public abstract static class NamedSchema extends Schema {
        private static final long serialVersionUID = 7923432801262348383L;

        /**
         * Not copied; the map passed in is the one later written by writeProps.
         */
        private final Map<String, String> props;

        private final String doc;

        private final String name;

        /**
         * Set only by the enum constructor; null for every other type.
         */
        private List<String> symbols;

        protected NamedSchema(SchemaFieldType schemaFieldType,
                Map<String, String> props,
                String doc,
                String name) {
            // The last argument is what getName returns and what toJson writes as "name".
            super(schemaFieldType);
            this.props = props;
            this.doc = doc;
            this.name = name;
        }

        /**
         * Enum-only constructor: the type is always ENUM, and symbols are kept for toJson.
         */
        protected NamedSchema(Map<String, String> props, String doc, String name,
                List<String> symbols) {
            super(SchemaFieldType.ENUM);
            this.props = props;
            this.doc = doc;
            this.name = name;
            this.symbols = symbols;
        }

        @Override
        void toJson(JsonGenerator gen) throws IOException {
            // Unlike ArraySchema, props are written before doc here. Each leaf type produces name
            // if non-empty, type, the flattened props, then doc if non-empty.
            gen.writeStartObject();

            writeStringFieldIfNotNull(gen, "name", getName());

            gen.writeStringField("type", SchemaFieldType.convertEnum(getSchemaFieldType()));

            writeProps(gen, getProps());
            writeStringFieldIfNotNull(gen, "doc", getDoc());

            // Symbols are written only for ENUM; through createEnumType the list is non-null and
            // non-empty by then, because null and empty lists are rejected.
            if (SchemaFieldType.ENUM == getSchemaFieldType()) {
                gen.writeFieldName("symbols");
                // Writes the whole list as a JSON string array, from offset 0 to its size.
                gen.writeArray(getSymbols().toArray(new String[0]), 0, getSymbols().size());
            }
            gen.writeEndObject();
        }

        void writeInnerProps(JsonGenerator gen, Map<String, String> innerProps) throws IOException {
            // A null or empty map writes nothing, so no empty properties object appears.
            if (Objects.isNull(innerProps) || innerProps.isEmpty()) {
                return;
            }
            // Inner props are nested under one key, unlike outer props, which is why properties is
            // a reserved Field key.
            gen.writeFieldName("properties");
            gen.writeStartObject();
            for (Map.Entry<String, String> entry : innerProps.entrySet()) {
                gen.writeObjectField(entry.getKey(), entry.getValue());
            }
            gen.writeEndObject();
        }

        void writeProps(JsonGenerator gen, Map<String, String> props) throws IOException {
            // Outer props become top-level keys of the object being written; an empty map writes
            // nothing.
            if (null == props) {
                return;
            }
            // Keys are written as they are, beside name, type and doc; Field.checkProps keeps
            // reserved keys out of field maps.
            for (Map.Entry<String, String> entry : props.entrySet()) {
                gen.writeObjectField(entry.getKey(), entry.getValue());
            }
        }

        /**
         * write string field if not null.
         *
         * @param gen       json对象
         * @param fieldName 字段名称
         * @param value     字段值
         * @throws IOException 写入失败
         */
        void writeStringFieldIfNotNull(JsonGenerator gen,
                String fieldName,
                String value) throws IOException {
            // StringUtils.isNotEmpty treats null and the empty string alike, so both are omitted;
            // whitespace-only values are still written.
            if (StringUtils.isNotEmpty(value)) {
                gen.writeStringField(fieldName, value);
            }
        }

        public Map<String, String> getProps() {
            return props;
        }

        public String getDoc() {
            return doc;
        }

        public String getName() {
            return name;
        }

        public List<String> getSymbols() {
            return symbols;
        }
    }

    /**
     * 时间戳.
     *
     */
    private static class TimestampSchema extends NamedSchema {
        private static final long serialVersionUID = 363977519305226741L;

        /**
         * Private, like the other leaf constructors below; the constructor reference in SCHEMA_MAP
         * lets create reach it.
         */
        private TimestampSchema(Map<String, String> props, String doc, String name) {
            super(SchemaFieldType.TIMESTAMP, props, doc, name);
        }
    }

    /**
     * 数字.
     *
     */
    private static class NumberSchema extends NamedSchema {
        private static final long serialVersionUID = 2039775515910526744L;

        private NumberSchema(Map<String, String> props, String doc, String name) {
            super(SchemaFieldType.NUMBER, props, doc, name);
        }
    }

    /**
     * 子类型
     * datetime.
     *
     */
    private static class DatetimeSchema extends NamedSchema {
        private static final long serialVersionUID = -6562676253426245917L;

        private DatetimeSchema(Map<String, String> props, String doc, String name) {
            super(SchemaFieldType.DATETIME, props, doc, name);
        }
    }

    /**
     * 子类型
     * date.
     *
     */
    private static class DateSchema extends NamedSchema {
        private static final long serialVersionUID = 7519692014214170616L;

        private DateSchema(Map<String, String> props, String doc, String name) {
            super(SchemaFieldType.DATE, props, doc, name);
        }
    }

    /**
     * 子类型
     * clob.
     *
     */
    private static class ClobSchema extends NamedSchema {
        private static final long serialVersionUID = -3818771207307843476L;

        private ClobSchema(Map<String, String> props, String doc, String name) {
            super(SchemaFieldType.CLOB, props, doc, name);
        }
    }

    /**
     * 子类型
     * boolean.
     *
     */
    private static class BooleanSchema extends NamedSchema {
        private static final long serialVersionUID = 4451758166095395610L;

        private BooleanSchema(Map<String, String> props, String doc, String name) {
            super(SchemaFieldType.BOOLEAN, props, doc, name);
        }
    }

    /**
     * 子类型
     * double.
     *
     */
    private static class DoubleSchema extends NamedSchema {
        private static final long serialVersionUID = 8671887193017626976L;

        private DoubleSchema(Map<String, String> props, String doc, String name) {
            super(SchemaFieldType.DOUBLE, props, doc, name);
        }
    }

    /**
     * 子类型
     * float.
     *
     */
    private static class FloatSchema extends NamedSchema {
        private static final long serialVersionUID = -1181672725638422809L;

        private FloatSchema(Map<String, String> props, String doc, String name) {
            super(SchemaFieldType.FLOAT, props, doc, name);
        }
    }

    /**
     * 子类型
     * long.
     *
     */
    private static class LongSchema extends NamedSchema {
        private static final long serialVersionUID = -2542240186203910414L;

        private LongSchema(Map<String, String> props, String doc, String name) {
            super(SchemaFieldType.LONG, props, doc, name);
        }
    }

    /**
     * 子类型
     * int.
     *
     */
    private static class IntSchema extends NamedSchema {
        private static final long serialVersionUID = 6101251186949897497L;

        private IntSchema(Map<String, String> props, String doc, String name) {
            super(SchemaFieldType.INTEGER, props, doc, name);
        }
    }

    /**
     * 子类型
     * bytes.
     *
     */
    private static class BytesSchema extends NamedSchema {
        private static final long serialVersionUID = -8547448849160030940L;

        private BytesSchema(Map<String, String> props, String doc, String name) {
            super(SchemaFieldType.BYTES, props, doc, name);
        }
    }

    /**
     * 子类型
     * string.
     *
     */
    private static class StringSchema extends NamedSchema {
        private static final long serialVersionUID = 6043296610054625765L;

        private StringSchema(Map<String, String> props, String doc, String name) {
            super(SchemaFieldType.STRING, props, doc, name);
        }
    }

    /**
     * object.
     *
     */
    public static class ObjectSchema extends NamedSchema {
        private static final long serialVersionUID = -3143911319748722868L;

        /**
         * Public, so an ObjectSchema can be built directly as well as through
         * create(SchemaFieldType.OBJECT).
         */
        public ObjectSchema(Map<String, String> props, String doc, String name) {
            super(SchemaFieldType.OBJECT, props, doc, name);
        }
    }

    /**
     * enum.
     *
     */
    private static class EnumSchema extends NamedSchema {
        private static final long serialVersionUID = 8246654887987257649L;

        /**
         * Private; createEnumType is the entry point, and it checks symbols first.
         */
        private EnumSchema(Map<String, String> props, String doc, String name, List<String> symbols) {
            super(props, doc, name, symbols);
        }
    }
}
