/*
 * Writes rows with ApacheCsvWriter to a file and to a Writer, then reads them back with the file
 * reader and the Reader-based reader. It uses one bean-backed sheet definition and one map-backed
 * sheet definition. The expected text shows what the definitions apply in both directions:
 * rounding of prices, a date pattern, placeholders for empty values, and quoting. Two further
 * checks confirm that read failures surface as a missing file or as a conversion error that names
 * the bad value.
 */
package com.huawei.baize.resource.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.baize.base.exception.BaizeRuntimeException;
import com.huawei.baize.resource.excel.enums.FileCharset;
import com.huawei.baize.resource.excel.model.definition.ColumnDefinition;
import com.huawei.baize.resource.excel.model.definition.SheetDefinition;
import com.huawei.baize.resource.excel.rw.ApacheCsvFileReader;
import com.huawei.baize.resource.excel.rw.ApacheCsvReaderReader;
import com.huawei.baize.resource.excel.rw.ApacheCsvWriter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * CSV written to a file and through a Writer, read back as beans and maps.
 */
class CsvWriteReadTest {
    /**
     * A whole minute, so the date column, written to the minute, reads back equal to this Date.
     */
    private static final Date AT = Date.from(Instant.parse("2024-01-02T03:04:00Z"));

    @TempDir
    Path tmp;

    private static SheetDefinition beanDef() {
        // Each column builder from ExcelTestBean.columns() is built here into a definition.
        return SheetDefinition.builder().beanClass(ExcelTestBean.class).columnDefs(ExcelTestBean.columns().stream()
            .map(ColumnDefinition.ColumnDefinitionBuilder::build).collect(Collectors.toList())).build();
    }

    private static SheetDefinition mapDef() {
        // Map rows are matched by the mapId "hosts"; the cpu column shows the head "CPU", while
        // host has no head and is shown by its name.
        return SheetDefinition.builder().mapId("hosts").columnDefs(Arrays.asList(
            ColumnDefinition.builder().colIndex(0).name("host").build(),
            ColumnDefinition.builder().colIndex(1).name("cpu").head("CPU").build())).build();
    }

    @Test
    void writeBeansAndMapsToFileThenReadBeansBack() throws IOException {
        Path file = tmp.resolve("rows.csv");
        Map<String, Object> host = new LinkedHashMap<>();
        host.put("host", "n1");
        host.put("cpu", 0.5);
        SheetDefinition beanDef = beanDef();
        ApacheCsvWriter writer = ApacheCsvWriter.of(file, FileCharset.UTF_8, beanDef, mapDef());
        writer.openIfNecessary();
        writer.nextBeanRows(Collections.singletonList(
            new ExcelTestBean("名称", new BigDecimal("1.25"), 3, AT, "x, y", "007")), ExcelTestBean.class);
        // An empty bean is written with each column's placeholder, "-" or "n/a", and reads back as
        // an empty bean.
        writer.nextBeanRows(Collections.singletonList(new ExcelTestBean()), ExcelTestBean.class);
        writer.nextMapRows(Collections.singletonList(host), "hosts");
        writer.close();

        // one head per definition, printed before its first rows
        assertEquals(Arrays.asList("Name,Price,Count,At,Note,Code", "名称,1.2,3,2024/01/02 03:04,\"x, y\",007",
            "-,-,-,-,n/a,-", "host,CPU", "n1,0.5"), Files.readAllLines(file, StandardCharsets.UTF_8));

        // The reader knows only the bean definition; two one-row reads stop before the map section
        // that follows.
        ApacheCsvFileReader reader = ApacheCsvFileReader.of(beanDef, file, FileCharset.UTF_8);
        List<ExcelTestBean> first = reader.nextBeanRows(1, ExcelTestBean.class);
        List<ExcelTestBean> second = reader.nextBeanRows(1, ExcelTestBean.class);
        reader.close();
        assertEquals(Collections.singletonList(new ExcelTestBean("名称", new BigDecimal("1.2"), 3, AT, "x, y", "007")),
            first);
        assertEquals(Collections.singletonList(new ExcelTestBean()), second);
    }

    @Test
    void writeThroughWriterThenReadMapsBack() throws IOException {
        Map<String, Object> host = new LinkedHashMap<>();
        host.put("host", "n1");
        host.put("cpu", 0.5);
        StringWriter out = new StringWriter();
        SheetDefinition def = mapDef();
        ApacheCsvWriter.of(out, def).writeEntriesToCsv(Arrays.asList(host, new LinkedHashMap<>()), def);
        // Records end with CRLF, and the empty map's row is written as "", with its first empty
        // value quoted.
        assertEquals("host,CPU\r\nn1,0.5\r\n\"\",\r\n", out.toString());

        ApacheCsvReaderReader reader = ApacheCsvReaderReader.of(def, new StringReader(out.toString()));
        List<Map<String, Object>> maps = reader.nextMapRows(10);
        Map<String, Object> empty = new LinkedHashMap<>();
        empty.put("host", "");
        empty.put("cpu", "");
        // Values read back are strings, so the expected cpu becomes "0.5" rather than 0.5.
        host.put("cpu", "0.5");
        assertEquals(Arrays.asList(host, empty), maps);
        // Once the input is used up, a read returns an empty list.
        assertTrue(reader.nextMapRows(10).isEmpty());
    }

    @Test
    void readFailuresNameTheirCause() {
        ApacheCsvFileReader missing = ApacheCsvFileReader.of(beanDef(), tmp.resolve("none.csv"), FileCharset.UTF_8);
        // of() does not open the file; the missing file shows up on the first read.
        assertThrows(FileNotFoundException.class, () -> missing.nextBeanRows(1, ExcelTestBean.class));

        String csv = "Name,Price,Count\na,1.5,three\n";
        ApacheCsvReaderReader reader = ApacheCsvReaderReader.of(beanDef(), new StringReader(csv));
        // Asking for a type other than the definition's bean class fails.
        assertThrows(BaizeRuntimeException.class, () -> reader.nextBeanRows(1, Object.class));
        BaizeRuntimeException bad = assertThrows(BaizeRuntimeException.class,
            () -> reader.nextBeanRows(1, ExcelTestBean.class));
        // The message quotes the value "three" that could not be parsed and gives its column
        // index.
        assertTrue(bad.getMessage().contains("'three' at column-index:3"), bad.getMessage());
    }
}
