package com.huawei.cloudsop.odaehelper.plugin.schema;

import java.io.Serializable;
import java.util.List;

/**
 * flat description of one column: its name and type. A RECORD column holds its columns as nested
 * fields, an ARRAY column holds one nested field describing its items, and an ENUM column holds
 * its symbols.
 *
 */
public class SchemaField implements Serializable {
    private static final long serialVersionUID = 2601539117425290862L;

    private String name;

    private SchemaFieldType type;

    private SchemaField[] fields;

    private List<String> symbols;

    public SchemaField(String name, SchemaFieldType type) {
        this.name = name;
        this.type = type;
    }

    public SchemaField(String name, SchemaFieldType type, SchemaField[] fields) {
        this.name = name;
        this.type = type;
        this.fields = fields;
    }

    public String getName() {
        return name;
    }

    public SchemaFieldType getType() {
        return type;
    }

    public SchemaField[] getFields() {
        return fields;
    }

    public List<String> getSymbols() {
        return symbols;
    }

    public void setSymbols(final List<String> symbols) {
        this.symbols = symbols;
    }
}
