/*
 * Checks that format settings from several sources end up in the written cells. For an HSSF sheet
 * they come from a bean class's class-level and field-level annotations; for CSV, a sheet-wide
 * FormatConf is merged under each column's own. Each test builds a SheetDefinition, writes one row
 * through PoiExcelWriter or ApacheCsvWriter, and compares the cell text, cell type, data format or
 * the whole CSV output.
 */
package com.huawei.baize.resource.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.baize.resource.excel.model.conf.FormatConf;
import com.huawei.baize.resource.excel.model.definition.ColumnDefinition;
import com.huawei.baize.resource.excel.model.definition.SheetDefinition;
import com.huawei.baize.resource.excel.rw.ApacheCsvWriter;
import com.huawei.baize.resource.excel.rw.PoiExcelWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.junit.jupiter.api.Test;

/**
 * Format settings from annotations and definitions, merged, seen in the written cells.
 */
class ExcelFormatTest {
    @Test
    void annotationsOnClassAndFieldsMergeIntoTheCells() throws IOException {
        // Giving the bean class lets the writer read ExcelTestBean's annotations; the column
        // builders come from ExcelTestBean.columns() and are built as they are.
        SheetDefinition def = SheetDefinition.builder().beanClass(ExcelTestBean.class).columnDefs(ExcelTestBean
            .columns().stream().map(ColumnDefinition.ColumnDefinitionBuilder::build).collect(Collectors.toList()))
            .build();
        try (HSSFWorkbook wb = new HSSFWorkbook()) {
            // Row 0 holds the heads and row 1 this bean. Name and note are null so that both null
            // aliases show up.
            PoiExcelWriter.of(wb, def).writeEntriesToSheet("s", Collections.singletonList(new ExcelTestBean(null,
                new BigDecimal("12.39"), 7, Date.from(Instant.parse("2024-01-02T03:04:00Z")), null, "007")));
            Row row = wb.getSheet("s").getRow(1);
            // class alias "-", field alias "n/a"; pattern 0.0 rounding down; field pattern with the class zone
            assertEquals("-", row.getCell(0).getStringCellValue());
            // Worked case: 12.39 under pattern 0.0 with rounding DOWN gives 12.3; HALF_UP would
            // have given 12.4.
            assertEquals("12.3", row.getCell(1).getStringCellValue());
            // Count has no format annotation, so the Integer 7 stays a numeric cell.
            assertEquals(CellType.NUMERIC, row.getCell(2).getCellType());
            assertEquals(7.0, row.getCell(2).getNumericCellValue());
            // The field pattern sets no zone, so the class zone UTC applies: 2024-01-02T03:04Z
            // prints as 03:04 with no shift.
            assertEquals("2024/01/02 03:04", row.getCell(3).getStringCellValue());
            assertEquals("n/a", row.getCell(4).getStringCellValue());
            // the code column sits at index 6 behind a gap and gets its own text format
            assertEquals("@", row.getCell(6).getCellStyle().getDataFormatString());
            // The number pattern turns price into text, so its cell keeps the General style rather
            // than a numeric format.
            assertEquals("General", row.getCell(1).getCellStyle().getDataFormatString());
        }
    }

    @Test
    void sheetConfFillsWhatTheColumnConfLeavesUnset() throws IOException {
        // These are sheet-level defaults. Each column falls back to them where its own conf leaves
        // a setting unset.
        FormatConf sheetConf = FormatConf.builder().nullAlias("none").timePattern("HH:mm")
            .timeZoneId("Asia/Shanghai").numberPattern("0").build();
        // Only the pattern and rounding mode are set here, so this column still takes the null
        // alias "none" and the time settings from the sheet.
        FormatConf columnConf = FormatConf.builder().numberPattern("#,##0.00")
            .numberRoundingMode(RoundingMode.HALF_UP).build();
        List<ColumnDefinition> columns = Arrays.asList(ColumnDefinition.builder().colIndex(0).name("at").build(),
            ColumnDefinition.builder().colIndex(1).name("sum").formatConf(columnConf).build(),
            ColumnDefinition.builder().colIndex(2).name("gone").build());
        // The row is a map keyed by column name. "gone" is never put, so it is written as null.
        SheetDefinition def = SheetDefinition.builder().mapId("m").formatConf(sheetConf).columnDefs(columns).build();
        Map<String, Object> row = new HashMap<>();
        row.put("at", new Date(0));
        row.put("sum", new BigDecimal("1234.565"));
        StringWriter out = new StringWriter();
        ApacheCsvWriter.of(out, def).writeEntriesToCsv(Collections.singletonList(row), def);
        // Worked case: Date(0) is 1970-01-01T00:00Z, which is 08:00 under HH:mm in Asia/Shanghai
        // (UTC+8). 1234.565 under #,##0.00 with HALF_UP gives 1,234.57, and the sheet pattern "0"
        // would have given 1235. The comma forces CSV quotes, and records end in CRLF.
        assertEquals("at,sum,gone\r\n08:00,\"1,234.57\",none\r\n", out.toString());

        // the same columns in a second sheet merge that sheet's settings with their own
        SheetDefinition second = SheetDefinition.builder().mapId("m")
            .formatConf(FormatConf.builder().nullAlias("Y").build()).columnDefs(columns).build();
        out = new StringWriter();
        ApacheCsvWriter.of(out, second).writeEntriesToCsv(Collections.singletonList(row), second);
        // Both definitions share the same ColumnDefinition objects, so the Y here shows that the
        // first sheet's "none" did not stay on them. endsWith skips the time column, whose output
        // the second sheet leaves unset.
        assertTrue(out.toString().endsWith(",\"1,234.57\",Y\r\n"), out.toString());
    }
}
