/*
 * Checks the default methods that the plug-in interfaces supply on top of the methods a plug-in
 * must implement itself. An anonymous IPluginContext overrides only initializePlugin and close,
 * yet must report VALIDATE_SUCCESS. Three probe classes implement only the SchemaField[]-taking
 * init of the stream serializer, stream deserializer and line deserializer, and record what they
 * receive. The test then calls the Schema-taking overloads and inspects what the probes recorded.
 * This shows that those defaults turn each Schema into fields in declaration order, pass the
 * stream and property map on as the same objects, and keep the order of the table keys.
 */
package com.huawei.cloudsop.odaehelper.plugin.stage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.cloudsop.odaehelper.plugin.schema.PairRecord;
import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaField;
import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaFieldType;
import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.cloudsop.odaehelper.plugin.serialization.IStreamDeserializer;
import com.huawei.cloudsop.odaehelper.plugin.serialization.IStreamSerializer;
import com.huawei.cloudsop.odaehelper.plugin.serialization.spark.ILineDeserializer;
import com.huawei.cloudsop.odaehelper.schema.Schema;
import com.huawei.cloudsop.odaehelper.schema.exception.SchemaException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The default methods of the plug-in contracts.
 */
class OdaePluginContractTest {
    /**
     * Field order matters here: id (long) is index 0 and msg (string) is index 1, and the
     * assertions on fields[0] and fields[1] depend on it.
     */
    private static final Schema ROW = Schema.builder().of().withName("row").addLongField("id").addStringField("msg").build();

    @Test
    void pluginValidatesByDefault() {
        IPluginContext plugin = new IPluginContext() {
            @Override
            public void initializePlugin(IStageConfiguration cfg) {
            }

            @Override
            public void close() {
            }
        };
        // validate is not overridden, so the value comes from the interface default.
        assertEquals(IPluginContext.VALIDATE_SUCCESS, plugin.validate());
    }

    @Test
    void serializersReceiveParsedSchemas() {
        Map<String, String> props = Map.of("sep", ",");
        OutputStream out = new ByteArrayOutputStream();
        SerializerProbe serializer = new SerializerProbe();
        // SerializerProbe has no initParams of its own, so this runs the interface default, which
        // must convert ROW and then call init.
        serializer.initParams(out, ROW, props);
        // assertSame checks identity, so the default has to forward these exact objects rather
        // than copies.
        assertSame(out, serializer.out);
        assertSame(props, serializer.meta);
        assertEquals("msg", serializer.fields[1].getName());
        assertEquals(SchemaFieldType.LONG, serializer.fields[0].getType());

        // A LinkedHashMap keeps t1 before t2, which lets the key-order assertion below check that
        // the converted map keeps that order; a HashMap would give no fixed order to compare.
        Map<String, Schema> tables = new LinkedHashMap<>();
        tables.put("t1", ROW);
        tables.put("t2", Schema.builder().of().addIntField("n").build());
        DeserializerProbe deserializer = new DeserializerProbe();
        // The probe never reads the stream, so an empty one is enough; only its identity is
        // checked.
        InputStream in = new ByteArrayInputStream(new byte[0]);
        deserializer.initParams(in, tables, props);
        assertSame(in, deserializer.in);
        assertEquals(List.of("t1", "t2"), List.copyOf(deserializer.schemas.keySet()));
        assertEquals(SchemaFieldType.INTEGER, deserializer.schemas.get("t2")[0].getType());

        LineProbe line = new LineProbe();
        // LineProbe does not override the Schema overload, so the default converts ROW to two
        // fields and forwards them to the array init.
        line.init(ROW, props);
        assertEquals(2, line.fields.length);

        // A schema that is not a record has no fields to hand over.
        assertThrows(SchemaException.class, () -> line.init(Schema.create(SchemaFieldType.STRING), props));
        // The length is still 2 from the earlier init, so the failing conversion threw before the
        // probe's init could replace the fields.
        assertEquals(2, line.fields.length);
    }

    /**
     * Keeps every init argument so the test can see exactly what the default passed; send just
     * reports how many records it was given.
     */
    private static final class SerializerProbe implements IStreamSerializer {
        private OutputStream out;
        private SchemaField[] fields;
        private Map<String, String> meta;

        @Override
        public void init(OutputStream outputStream, SchemaField[] outputSchemaFields, Map<String, String> meta) {
            this.out = outputStream;
            this.fields = outputSchemaFields;
            this.meta = meta;
        }

        @Override
        public int send(List<PairRecord<String, StructuredRecord>> objs) {
            return objs.size();
        }

        @Override
        public void close() {
        }
    }

    /**
     * Keeps the stream and the per-table field map but drops the properties, because only those
     * two are asserted.
     */
    private static final class DeserializerProbe implements IStreamDeserializer {
        private InputStream in;
        private Map<String, SchemaField[]> schemas;

        @Override
        public void init(InputStream inputStream, Map<String, SchemaField[]> schema, Map<String, String> properties) {
            this.in = inputStream;
            this.schemas = schema;
        }

        @Override
        public List<PairRecord<String, StructuredRecord>> poll() {
            return List.of();
        }

        @Override
        public void close() {
        }
    }

    /**
     * convert returns an empty iterator because only the fields handed to init are under test.
     */
    private static final class LineProbe implements ILineDeserializer {
        private SchemaField[] fields;

        @Override
        public void init(SchemaField[] schemas, Map<String, String> properties) {
            this.fields = schemas;
        }

        @Override
        public Iterator<StructuredRecord> convert(Iterator<byte[]> bytes) {
            return List.<StructuredRecord>of().iterator();
        }
    }
}
