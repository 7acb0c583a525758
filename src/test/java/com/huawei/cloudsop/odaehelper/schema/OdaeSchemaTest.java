/*
 * Exercises Schema's factories, builder, JSON writer and parser, the conversion between Schema and
 * SchemaField[], and StageOutput's two views of one output. person() builds a five-field record
 * that the round-trip and conversion tests share. JSON is compared as exact strings, so the key
 * order is part of what is checked: name, type, items or fields or symbols, then doc, then props.
 * Converting to SchemaField[] and back drops record names, docs and props, as the expected strings
 * show. The last test checks that SchemaException is raised for each illegal shape.
 */
package com.huawei.cloudsop.odaehelper.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaField;
import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaFieldType;
import com.huawei.cloudsop.odaehelper.plugin.stage.StageOutput;
import com.huawei.cloudsop.odaehelper.schema.exception.SchemaException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Schemas built, written, parsed back and converted to and from SchemaField[].
 */
class OdaeSchemaTest {
    /**
     * The five fields are name, age with a doc and a unit prop, tags as an array of strings, level
     * as an enum, and address as a nested record whose last Field.of map holds k=v.
     */
    private static Schema person() {
        Schema address = Schema.builder().of().withName("address").addStringField("city").build();
        return Schema.builder().of()
                .withName("person")
                .addStringField("name")
                .addField("age", Schema.create(SchemaFieldType.INTEGER), "years", Map.of("unit", "y"))
                .addField("tags", Schema.createArray(Schema.create(SchemaFieldType.STRING),
                        Collections.emptyMap(), "", ""))
                .addField("level", Schema.createEnumType(Arrays.asList("LOW", "HIGH")))
                .addField(Field.of("address", address, "", Collections.emptyMap(), Map.of("k", "v")))
                .build();
    }

    @Test
    void createsPrimitivesArraysAndEnums() {
        // A primitive has no name, so only the type key is written.
        assertEquals("{\"type\":\"string\"}", Schema.create(SchemaFieldType.STRING).toString());
        // Arguments are items, props, doc and name; the output puts name first and flattens the
        // props after doc.
        Schema array = Schema.createArray(Schema.create(SchemaFieldType.LONG), Map.of("p", "1"), "d", "ids");
        assertEquals("{\"name\":\"ids\",\"type\":\"array\",\"items\":{\"type\":\"long\"},\"doc\":\"d\",\"p\":\"1\"}",
                array.toString());
        assertTrue(array.isArraySchema() && array.isComplexSchema());
        assertEquals("{\"type\":\"enum\",\"symbols\":[\"A\",\"B\"]}",
                Schema.createEnumType(Arrays.asList("A", "B")).toString());
    }

    @Test
    void recordWritesAndParsesBack() {
        Schema schema = person();
        String json = schema.toString();
        // age's unit prop is written as a top-level key, whereas address's k=v map sits under a
        // "properties" key; empty doc strings are left out entirely.
        assertEquals("{\"name\":\"person\",\"type\":\"record\",\"fields\":["
                + "{\"name\":\"name\",\"type\":{\"type\":\"string\"}},"
                + "{\"name\":\"age\",\"type\":{\"type\":\"integer\"},\"doc\":\"years\",\"unit\":\"y\"},"
                + "{\"name\":\"tags\",\"type\":{\"type\":\"array\",\"items\":{\"type\":\"string\"}}},"
                + "{\"name\":\"level\",\"type\":{\"type\":\"enum\",\"symbols\":[\"LOW\",\"HIGH\"]}},"
                + "{\"name\":\"address\",\"type\":{\"name\":\"address\",\"type\":\"record\",\"fields\":["
                + "{\"name\":\"city\",\"type\":{\"type\":\"string\"}}]},\"properties\":{\"k\":\"v\"}}]}", json);
        assertTrue(schema.isRecordSchema() && schema.isComplexSchema());

        Schema parsed = Schema.parser().parse(json);
        // Writing the parsed schema again gives identical text, so parsing keeps everything this
        // writer emits.
        assertEquals(json, parsed.toString());
        assertEquals(5, parsed.getFields().size());
        // Index lookup follows declaration order, which makes age index 1.
        assertEquals("age", parsed.getField(1).getName());
        assertEquals("y", parsed.getField("age").getProps().get("unit"));
        assertTrue(parsed.hasField("address"));
        assertFalse(parsed.hasField("nope"));
    }

    @Test
    void convertsToAndFromSchemaFields() {
        // Each record field becomes one SchemaField in order; an array's item type and a nested
        // record's fields both appear through getFields.
        SchemaField[] fields = Schema.parser().parse(person());
        assertEquals(5, fields.length);
        assertEquals(SchemaFieldType.ARRAY, fields[2].getType());
        assertEquals(SchemaFieldType.STRING, fields[2].getFields()[0].getType());
        assertEquals(List.of("LOW", "HIGH"), fields[3].getSymbols());
        assertEquals("city", fields[4].getFields()[0].getName());

        // Going back yields an unnamed record in which doc, unit, the address name and its
        // properties are all gone.
        Schema back = Schema.parser().parse(fields);
        assertEquals("{\"type\":\"record\",\"fields\":["
                + "{\"name\":\"name\",\"type\":{\"type\":\"string\"}},"
                + "{\"name\":\"age\",\"type\":{\"type\":\"integer\"}},"
                + "{\"name\":\"tags\",\"type\":{\"type\":\"array\",\"items\":{\"type\":\"string\"}}},"
                + "{\"name\":\"level\",\"type\":{\"type\":\"enum\",\"symbols\":[\"LOW\",\"HIGH\"]}},"
                + "{\"name\":\"address\",\"type\":{\"type\":\"record\",\"fields\":["
                + "{\"name\":\"city\",\"type\":{\"type\":\"string\"}}]}}]}", back.toString());
    }

    @Test
    void stageOutputGivesBothForms() {
        SchemaField[] fields = {new SchemaField("id", SchemaFieldType.LONG), new SchemaField("v", SchemaFieldType.DOUBLE)};
        // The nested view builds a record from the fields; each field's type is a Schema whose
        // getSchemaFieldType gives the original enum value.
        Schema nested = new StageOutput("out", fields).getNestedSchema();
        assertEquals("v", nested.getField(1).getName());
        assertEquals(SchemaFieldType.DOUBLE, nested.getField(1).getType().getSchemaFieldType());

        // The other constructor takes a Schema, and getSchema converts it into fields on request.
        StageOutput fromNested = new StageOutput("out", Schema.builder().of().addLongField("id").build());
        assertEquals("out", fromNested.getPort());
        assertEquals(SchemaFieldType.LONG, fromNested.getSchema()[0].getType());

        // The constructor accepts null; the error surfaces only when getSchema tries to convert
        // it.
        SchemaException e = assertThrows(SchemaException.class, () -> new StageOutput("out", (Schema) null).getSchema());
        assertEquals("Schema can not be null.", e.getMessage());
    }

    @Test
    void illegalSchemasAreRefused() {
        // A record cannot be created from its type alone.
        assertThrows(SchemaException.class, () -> Schema.create(SchemaFieldType.RECORD));
        assertThrows(SchemaException.class, () -> Schema.createEnumType(Collections.emptyList()));
        // A prop whose key is "type" is refused.
        assertThrows(SchemaException.class, () -> Field.of("a", Schema.create(SchemaFieldType.STRING), "", Map.of("type", "x")));
        SchemaException notRecord = assertThrows(SchemaException.class, () -> Schema.create(SchemaFieldType.LONG).getFields());
        assertEquals("Not a record.", notRecord.getMessage());
        // The field name contains a space; the default parse refuses it, while passing false as
        // the second argument lets it through.
        String spaced = "{\"type\":\"record\",\"fields\":[{\"name\":\"a b\",\"type\":\"integer\"}]}";
        assertThrows(SchemaException.class, () -> Schema.parser().parse(spaced));
        assertTrue(Schema.parser().parse(spaced, false).hasField("a b"));
    }
}
