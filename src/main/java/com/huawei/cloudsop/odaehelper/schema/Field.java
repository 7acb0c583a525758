/*
 * Describes one named field of a record schema: a name, a Schema for its type, a doc string, and
 * two string maps of custom attributes. Instances are made through the static of factories, which
 * run the reserved-key check on the attribute maps before storing them; the setters assign without
 * that check. When a record is written to JSON, the outer map is flattened into the field's own
 * object beside name, type and doc, while the inner map is nested under a properties key.
 */
package com.huawei.cloudsop.odaehelper.schema;

import com.google.common.collect.ImmutableSet;
import com.huawei.cloudsop.odaehelper.schema.exception.SchemaException;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * 描述等同avro中的field.
 *
 * <p>
 * 对应与avro Schema的一部分.来自于avro中schema对应json对象的fields数组中的某条field
 *
 */
public class Field implements Serializable {

    /**
     * Hints对应的字段
     */
    public static final Set<String> KEY_WORDS = ImmutableSet.of("doc",
            "fields",
            "items",
            "name",
            "namespace",
            "size",
            "symbols",
            "values",
            "type",
            "aliases",
            "default",
            "properties");

    /**
     * 版本号.
     */
    private static final long serialVersionUID = 8590958372930203129L;

    /**
     * 字段名.
     */
    private String name;

    /**
     * 类型.
     */
    private Schema type;

    /**
     * 字段解析相关信息.
     */
    private String doc;

    /**
     * 外层可自定义属性.
     */
    private Map<String, String> props;

    /**
     * 内部自定义属性.
     */
    private Map<String, String> properties;

    /**
     * Leaves the inner properties map null; the record writer treats null the same as empty and
     * emits no properties block.
     */
    private Field(String name, Schema type, String doc, Map<String, String> outerProps) {
        checkProps(outerProps);
        this.name = name;
        this.doc = doc;
        this.type = type;
        this.props = outerProps;
    }

    private Field(String name,
            Schema type,
            String doc,
            Map<String, String> outerProps,
            Map<String, String> innerProps) {
        // Both maps are checked before any field is assigned, so a rejected key throws before
        // anything is stored.
        checkProps(outerProps);
        checkProps(innerProps);
        this.name = name;
        this.doc = doc;
        this.type = type;
        this.props = outerProps;
        this.properties = innerProps;
    }

    public static Field of(String name, Schema type, String doc, Map<String, String> outerProps) {
        return new Field(name, type, doc, outerProps);
    }

    public static Field of(String name,
            Schema type,
            String doc,
            Map<String, String> outerProps,
            Map<String, String> innerProps) {
        return new Field(name, type, doc, outerProps, innerProps);
    }

    public static Field of(String name, Schema type, String doc) {
        // Defaults to an empty outer map rather than null; either way nothing extra is written,
        // since writeProps skips null and an empty map has no entries to write.
        return new Field(name, type, doc, Collections.emptyMap());
    }

    public static Field of(String name, Schema type) {
        // An empty doc is left out of the JSON output, since writeStringFieldIfNotNull writes only
        // non-empty values.
        return new Field(name, type, "", Collections.emptyMap());
    }

    /**
     * Rejects a map that uses any reserved key; a null map passes. Outer-map entries are written
     * as siblings of name, type and doc in the field's JSON object, so a key such as type would
     * collide with them. Example: a map {"type": "x"} throws SchemaException, while {"length":
     * "10"} is accepted.
     */
    private void checkProps(Map<String, String> props) {
        if (null == props) {
            return;
        }
        for (String key : props.keySet()) {
            if (KEY_WORDS.contains(key)) {
                throw new SchemaException("The map cannot contain the attributes of " + KEY_WORDS);
            }
        }
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof Field) {
            Field field = (Field) object;
            // Equality uses only name and type; doc and both attribute maps are ignored, so two
            // fields that differ only in doc are equal. None of the Schema classes declared in
            // Schema.java override equals, so for them the type is compared by reference.
            return Objects.equals(field.getName(), getName()) && Objects.equals(field.getType(),
                    getType());
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Combines the same two values that equals compares, so equal fields share a hash code.
        return getType().hashCode() + name.hashCode();
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setType(final Schema type) {
        this.type = type;
    }

    public void setDoc(final String doc) {
        this.doc = doc;
    }

    public void setProps(final Map<String, String> props) {
        this.props = props;
    }

    public void setProperties(final Map<String, String> properties) {
        this.properties = properties;
    }

    public String getName() {
        return name;
    }

    public Schema getType() {
        return type;
    }

    public String getDoc() {
        return doc;
    }

    public Map<String, String> getProps() {
        return props;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

}
