// Stand-in for the platform's SchemaImpl: builds record schemas, parses schema JSON and converts Schema to and from SchemaField[].
package com.huawei.cloudsop.odaehelper.schema;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaField;
import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaFieldType;
import com.huawei.cloudsop.odaehelper.schema.exception.SchemaException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class SchemaImpl {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Names checked in strict parsing, as Avro names are.
     */
    private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    /**
     * Name of the nested SchemaField that describes the items of an ARRAY column.
     */
    private static final String ITEMS = "items";

    private SchemaImpl() {
    }

    /**
     * A record schema whose fields can be read by index and by name.
     */
    public static class RecordSchemaImpl extends Schema.RecordSchema {
        private static final long serialVersionUID = 4622171391575734085L;

        public RecordSchemaImpl(Field[] fields, String name) {
            super(fields, name);
        }

        @Override
        public List<Field> getFields() {
            return Collections.unmodifiableList(Arrays.asList(fields));
        }

        @Override
        public Field getField(int fieldIndex) {
            return fields[fieldIndex];
        }

        /**
         * @return the field, or null when the record has none of that name
         */
        @Override
        public Field getField(String name) {
            for (Field field : fields) {
                if (field.getName().equals(name)) {
                    return field;
                }
            }
            return null;
        }

        @Override
        public boolean hasField(String fieldName) {
            return getField(fieldName) != null;
        }
    }

    public static class SchemaBuilderImpl implements Schema.SchemaBuilder {
        private String name = "";

        private final List<Field> fields = new ArrayList<>();

        public SchemaBuilderImpl() {
        }

        @Override
        public Schema.SchemaBuilder of() {
            name = "";
            fields.clear();
            return this;
        }

        @Override
        public Schema.SchemaBuilder withName(String recordName) {
            this.name = recordName;
            return this;
        }

        @Override
        public Schema.SchemaBuilder addField(Field field) {
            for (Field existing : fields) {
                if (existing.getName().equals(field.getName())) {
                    throw new SchemaException("Duplicate field: " + field.getName());
                }
            }
            fields.add(field);
            return this;
        }

        @Override
        public Schema.SchemaBuilder addField(String fieldName, SchemaFieldType type) {
            return addField(Field.of(fieldName, Schema.create(type)));
        }

        @Override
        public Schema.SchemaBuilder addFields(List<Field> newFields) {
            newFields.forEach(this::addField);
            return this;
        }

        @Override
        public Schema.SchemaBuilder addFields(Field... newFields) {
            return addFields(Arrays.asList(newFields));
        }

        @Override
        public Schema.SchemaBuilder addIntField(String fieldName) {
            return addField(fieldName, SchemaFieldType.INTEGER);
        }

        @Override
        public Schema.SchemaBuilder addLongField(String fieldName) {
            return addField(fieldName, SchemaFieldType.LONG);
        }

        @Override
        public Schema.SchemaBuilder addFloatField(String fieldName) {
            return addField(fieldName, SchemaFieldType.FLOAT);
        }

        @Override
        public Schema.SchemaBuilder addDoubleField(String fieldName) {
            return addField(fieldName, SchemaFieldType.DOUBLE);
        }

        @Override
        public Schema.SchemaBuilder addStringField(String fieldName) {
            return addField(fieldName, SchemaFieldType.STRING);
        }

        @Override
        public Schema.SchemaBuilder addBytesField(String fieldName) {
            return addField(fieldName, SchemaFieldType.BYTES);
        }

        @Override
        public Schema.SchemaBuilder addField(String fieldName, Schema fieldType, String fieldDoc,
                Map<String, String> outerProps) {
            return addField(Field.of(fieldName, fieldType, fieldDoc, outerProps));
        }

        @Override
        public Schema.SchemaBuilder addField(String fieldName, Schema fieldType,
                Map<String, String> outerProps) {
            return addField(Field.of(fieldName, fieldType, "", outerProps));
        }

        @Override
        public Schema.SchemaBuilder addField(String fieldName, Schema fieldType, String fieldDoc) {
            return addField(Field.of(fieldName, fieldType, fieldDoc));
        }

        @Override
        public Schema.SchemaBuilder addField(String fieldName, Schema fieldType) {
            return addField(Field.of(fieldName, fieldType));
        }

        @Override
        public Schema build() {
            return new RecordSchemaImpl(fields.toArray(new Field[0]), name);
        }
    }

    /**
     * Reads the JSON that Schema.toString writes. Strict parsing also checks record, enum and
     * field names and enum symbols against the Avro name rule.
     */
    public static class SchemaParserImpl implements Schema.SchemaParser {
        public SchemaParserImpl() {
        }

        @Override
        public Schema.SchemaParser of() {
            return this;
        }

        @Override
        public Schema parse(String json) {
            return parse(json, true);
        }

        @Override
        public Schema parse(String json, boolean strict) {
            try {
                return toSchema(MAPPER.readTree(json), strict);
            } catch (JsonProcessingException e) {
                throw new SchemaException("Invalid schema json.", e);
            }
        }

        @Override
        public Schema parse(SchemaField[] schemaFields) {
            return new RecordSchemaImpl(toFields(schemaFields), "");
        }

        @Override
        public SchemaField[] parse(Schema schema) {
            List<Field> fields = schema.getFields();
            SchemaField[] result = new SchemaField[fields.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = toSchemaField(fields.get(i).getName(), fields.get(i).getType());
            }
            return result;
        }

        private Schema toSchema(JsonNode node, boolean strict) {
            if (node == null || node.isNull()) {
                throw new SchemaException("Missing schema type.");
            }
            if (node.isTextual()) {
                return Schema.create(typeOf(node.asText()));
            }
            SchemaFieldType type = typeOf(node.path("type").asText());
            String name = node.path("name").asText("");
            String doc = node.path("doc").asText("");
            switch (type) {
                case RECORD:
                    checkName(name, strict, true);
                    List<Field> fields = new ArrayList<>();
                    for (JsonNode fieldNode : node.path("fields")) {
                        String fieldName = fieldNode.path("name").asText("");
                        checkName(fieldName, strict, false);
                        Map<String, String> properties = null;
                        if (fieldNode.has("properties")) {
                            properties = new LinkedHashMap<>();
                            Iterator<Map.Entry<String, JsonNode>> it = fieldNode.get("properties").fields();
                            while (it.hasNext()) {
                                Map.Entry<String, JsonNode> entry = it.next();
                                properties.put(entry.getKey(), entry.getValue().asText());
                            }
                        }
                        fields.add(Field.of(fieldName, toSchema(fieldNode.get("type"), strict),
                                fieldNode.path("doc").asText(""), propsOf(fieldNode), properties));
                    }
                    return new RecordSchemaImpl(fields.toArray(new Field[0]), name);
                case ARRAY:
                    return Schema.createArray(toSchema(node.get("items"), strict), propsOf(node), doc, name);
                case ENUM:
                    checkName(name, strict, true);
                    List<String> symbols = new ArrayList<>();
                    for (JsonNode symbol : node.path("symbols")) {
                        checkName(symbol.asText(), strict, false);
                        symbols.add(symbol.asText());
                    }
                    return Schema.createEnumType(propsOf(node), doc, name, symbols);
                default:
                    return Schema.create(type, propsOf(node), doc, name);
            }
        }

        /**
         * Keys that are not reserved are the custom props written beside the type.
         */
        private Map<String, String> propsOf(JsonNode node) {
            Map<String, String> props = new LinkedHashMap<>();
            Iterator<Map.Entry<String, JsonNode>> it = node.fields();
            while (it.hasNext()) {
                Map.Entry<String, JsonNode> entry = it.next();
                if (!Field.KEY_WORDS.contains(entry.getKey())) {
                    props.put(entry.getKey(), entry.getValue().asText());
                }
            }
            return props;
        }

        private SchemaFieldType typeOf(String typeName) {
            for (SchemaFieldType type : SchemaFieldType.values()) {
                if (SchemaFieldType.convertEnum(type).equals(typeName)) {
                    return type;
                }
            }
            throw new SchemaException("Unknown schema type: " + typeName);
        }

        private void checkName(String name, boolean strict, boolean mayBeEmpty) {
            if (!strict || (mayBeEmpty && name.isEmpty())) {
                return;
            }
            if (!NAME.matcher(name).matches()) {
                throw new SchemaException("Illegal name: " + name);
            }
        }

        private Field[] toFields(SchemaField[] schemaFields) {
            Field[] fields = new Field[schemaFields.length];
            for (int i = 0; i < fields.length; i++) {
                fields[i] = Field.of(schemaFields[i].getName(), toSchema(schemaFields[i]));
            }
            return fields;
        }

        private Schema toSchema(SchemaField schemaField) {
            switch (schemaField.getType()) {
                case RECORD:
                    return new RecordSchemaImpl(toFields(schemaField.getFields()), "");
                case ARRAY:
                    return Schema.createArray(toSchema(schemaField.getFields()[0]), Collections.emptyMap(), "", "");
                case ENUM:
                    return Schema.createEnumType(schemaField.getSymbols());
                default:
                    return Schema.create(schemaField.getType());
            }
        }

        private SchemaField toSchemaField(String name, Schema schema) {
            SchemaFieldType type = schema.getSchemaFieldType();
            switch (type) {
                case RECORD:
                    return new SchemaField(name, type, parse(schema));
                case ARRAY:
                    Schema items = ((Schema.ArraySchema) schema).getItems();
                    return new SchemaField(name, type, new SchemaField[] {toSchemaField(ITEMS, items)});
                case ENUM:
                    SchemaField enumField = new SchemaField(name, type);
                    enumField.setSymbols(((Schema.NamedSchema) schema).getSymbols());
                    return enumField;
                default:
                    return new SchemaField(name, type);
            }
        }
    }
}
