/*
 * Checks that StructuredRecord built from a bean, a map and a positional value array against the
 * same schema gives identical JSON and uuid. It then reads fields back by name and index, turns a
 * record into a bean, and writes it as CSV with default and custom delimiter, quote and escape
 * characters. Other tests cover Java serialization, the sequential and by-name builders, and
 * refusal of bad input.
 */
package com.huawei.cloudsop.odaehelper.plugin.schema;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.cloudsop.odaehelper.schema.Schema;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Structured records from beans, maps and values, read back and written out.
 */
class OdaeStructuredRecordTest {
    /**
     * One-field schema for the nested address record.
     */
    private static final SchemaField[] CITY = {new SchemaField("city", SchemaFieldType.STRING)};

    /**
     * Five fields in order name, age, score, tags, address; tags is an array whose items are
     * strings, and address is a nested CITY record.
     */
    private static final SchemaField[] PERSON = {
        new SchemaField("name", SchemaFieldType.STRING),
        new SchemaField("age", SchemaFieldType.INTEGER),
        new SchemaField("score", SchemaFieldType.DOUBLE),
        new SchemaField("tags", SchemaFieldType.ARRAY, new SchemaField[] {new SchemaField("items", SchemaFieldType.STRING)}),
        new SchemaField("address", SchemaFieldType.RECORD, CITY)
    };

    @Test
    void beanMapAndValuesGiveTheSameRecord() {
        Person bean = new Person();
        bean.setName("ann");
        bean.setAge(30);
        bean.setScore(1.5);
        bean.setTags(Arrays.asList("a", "b"));
        Address address = new Address();
        address.setCity("x,y");
        bean.setAddress(address);
        // Field values come from the bean's getters, matched to the schema field names.
        StructuredRecord fromBean = StructuredRecord.create(PERSON, bean);

        // The map gives age as a long, score as a float and tags as an array, yet the JSON below
        // shows them as 30, 1.5 and a list; 1.5 is exact in float, so there is no rounding to
        // hide.
        Map<String, Object> map = new HashMap<>();
        map.put("name", "ann");
        map.put("age", 30L);
        map.put("score", 1.5f);
        map.put("tags", new String[] {"a", "b"});
        map.put("address", Map.of("city", "x,y"));
        StructuredRecord fromMap = StructuredRecord.create(Schema.parser().parse(PERSON), map);

        // Here the nested address is already a StructuredRecord.
        StructuredRecord fromValues = StructuredRecord.create(PERSON,
                new Object[] {"ann", 30, 1.5, List.of("a", "b"), StructuredRecord.create(CITY, new Object[] {"x,y"})});

        // The city holds a comma so the CSV checks below exercise quoting.
        String json = "{\"name\":\"ann\",\"age\":30,\"score\":1.5,\"tags\":[\"a\",\"b\"],\"address\":{\"city\":\"x,y\"}}";
        assertEquals(json, fromBean.toJSON());
        assertEquals(json, fromMap.toJSON());
        assertEquals(json, fromValues.toString());
        // Records built from different inputs still get equal uuid values.
        assertEquals(fromBean.uuid, fromMap.uuid);

        assertEquals("ann", fromMap.getString("name"));
        assertEquals(30, fromMap.getInt("age"));
        // Index 1 is age, read as a long.
        assertEquals(30L, fromMap.getLong(1));
        assertEquals(1.5, fromMap.getDouble("score"));
        assertEquals(List.of("a", "b"), fromMap.getArray("tags"));
        assertEquals("x,y", fromMap.getRecord("address").getString(0));
        // Index 4 is address; get takes its result type from the caller.
        assertEquals("x,y", fromMap.getRecord(4).<String>get("city"));

        // toBean fills a new Person through its setters, including the nested Address and the tags
        // list.
        Person back = fromMap.toBean(Person.class);
        assertEquals(30, back.getAge());
        assertEquals(List.of("a", "b"), back.getTags());
        assertEquals("x,y", back.getAddress().getCity());

        // Default CSV uses a comma and double quotes; tags and address are written as JSON,
        // wrapped in quotes, with inner quotes doubled, e.g. ["a","b"] becomes "[""a"",""b""]".
        assertEquals("ann,30,1.5,\"[\"\"a\"\",\"\"b\"\"]\",\"{\"\"city\"\":\"\"x,y\"\"}\"", fromValues.toCSV());
        // With ";" as delimiter and a single quote as quote character, no value holds either, so
        // nothing is quoted.
        assertEquals("ann;30;1.5;[\"a\",\"b\"];{\"city\":\"x,y\"}", fromValues.toCSV(';', '\'', '\\'));
    }

    @Test
    void serializationKeepsSchemaAndValues() throws Exception {
        // Null score, an empty tags list and a map for address test that each kind survives a Java
        // serialization round trip.
        StructuredRecord record = StructuredRecord.create(Schema.parser().parse(PERSON),
                new Object[] {"bo", 7, null, List.of(), Map.of("city", "z")});
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(record);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            StructuredRecord copy = (StructuredRecord) in.readObject();
            assertEquals(record.toJSON(), copy.toJSON());
            // uuid and nested schema come back with the record, and the null score reads as null,
            // not 0.
            assertEquals(record.uuid, copy.uuid);
            assertNotNull(copy.getNestedSchema().getField("address"));
            assertNull(copy.getDouble("score"));
        }
    }

    @Test
    void buildersFillRecordsInOrderOrByName() {
        Schema schema = Schema.parser().parse(PERSON);
        // The sequential builder fills fields in schema order: three plain values, then the array,
        // then the nested address.
        StructuredRecord.SeqBuilder seq = StructuredRecord.seqBuilder().of(schema);
        StructuredRecord first = seq.addValues("a", 1, 2.0).addArray("t").addValue(Map.of("city", "c")).build();
        assertEquals("{\"name\":\"a\",\"age\":1,\"score\":2.0,\"tags\":[\"t\"],\"address\":{\"city\":\"c\"}}", first.toJSON());
        // reset clears the filled values so the builder can make another record.
        seq.reset();
        StructuredRecord second = seq.addValues(new ArrayList<>(Arrays.asList("b", 2, 3.0, List.of(), null))).build();
        assertEquals("b", second.getString("name"));

        // The quick builder sets fields by name or index in any order; unset fields stay empty, so
        // the CSV is "q,5" plus three empty columns.
        StructuredRecord quick = StructuredRecord.quickBuilder().of(schema)
                .setValue("age", 5).setValue(0, "q").build();
        assertEquals("q,5,,,", quick.toCSV());
        // getBytes returns the string's UTF-8 bytes.
        assertArrayEquals("q".getBytes(StandardCharsets.UTF_8), quick.getBytes("name"));
    }

    @Test
    void badInputIsRefused() {
        // An empty schema, a null value array and one value for a five-field schema are each
        // refused.
        assertThrows(IllegalArgumentException.class, () -> StructuredRecord.create(new SchemaField[0], new Object[0]));
        assertThrows(IllegalArgumentException.class, () -> StructuredRecord.create(PERSON, (Object[]) null));
        assertThrows(IllegalArgumentException.class, () -> StructuredRecord.create(PERSON, new Object[] {"only name"}));
        StructuredRecord record = StructuredRecord.create(CITY, new Object[] {"c"});
        assertThrows(IllegalArgumentException.class, () -> record.get("nope"));
        // toBean into a class with none of the schema's properties throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> record.toBean(Integer.class));
    }

    /**
     * Bean form of the address record; its one property matches the CITY field.
     */
    public static class Address {
        private String city;

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }
    }

    /**
     * Bean whose property names match PERSON, used for building records and reading them back.
     */
    public static class Person {
        private String name;
        private int age;
        private double score;
        private List<String> tags;
        private Address address;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public double getScore() {
            return score;
        }

        public void setScore(double score) {
            this.score = score;
        }

        public List<String> getTags() {
            return tags;
        }

        public void setTags(List<String> tags) {
            this.tags = tags;
        }

        public Address getAddress() {
            return address;
        }

        public void setAddress(Address address) {
            this.address = address;
        }
    }
}
