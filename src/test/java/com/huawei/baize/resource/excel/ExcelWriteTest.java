/*
 * Writes rows through PoiExcelWriter into both kinds of POI workbook, then saves and reloads each
 * so the assertions read what a file would hold. The HSSF test writes ExcelTestBean rows with
 * head, odd-row and even-row styles, plus a summary sheet, a combined summary-and-data sheet and
 * an appended block. The SXSSF test writes maps keyed by column name and appends to them. The
 * shared styles are static constants; reopen and texts do the reloading and reduce a row to
 * strings.
 */
package com.huawei.baize.resource.excel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.baize.resource.excel.enums.ExcelBorderType;
import com.huawei.baize.resource.excel.enums.ExcelHAlignment;
import com.huawei.baize.resource.excel.model.definition.ColumnDefinition;
import com.huawei.baize.resource.excel.model.definition.SheetDefinition;
import com.huawei.baize.resource.excel.model.style.elem.ExcelBorderStyle;
import com.huawei.baize.resource.excel.model.style.elem.ExcelCellStyle;
import com.huawei.baize.resource.excel.model.style.elem.ExcelColor;
import com.huawei.baize.resource.excel.model.style.elem.ExcelFontStyle;
import com.huawei.baize.resource.excel.rw.PoiExcelWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.junit.jupiter.api.Test;

/**
 * Beans to an HSSF sheet and maps to an SXSSF sheet, saved and read back with POI.
 */
class ExcelWriteTest {
    /**
     * Head style checked in both tests: yellow fill, red bold font, centred text, thin border and
     * a row height of 30 points.
     */
    private static final ExcelCellStyle HEAD = ExcelCellStyle.builder().height(30)
        .bgColor(ExcelColor.of(255, 255, 0)).hAlign(ExcelHAlignment.CENTER)
        .border(ExcelBorderStyle.builder().type(ExcelBorderType.THIN).build())
        .font(ExcelFontStyle.builder().bold(true).color(ExcelColor.of(255, 0, 0)).build()).build();

    /**
     * Even data rows get only a height. With no colour set, their cells end up with no fill.
     */
    private static final ExcelCellStyle EVEN = ExcelCellStyle.builder().height(20).build();

    /**
     * Odd data rows get a grey fill. The first data row, sheet row 1, counts as odd.
     */
    private static final ExcelCellStyle ODD = ExcelCellStyle.builder().height(18)
        .bgColor(ExcelColor.of(192, 192, 192)).build();

    @Test
    void beansToHssfWithSummaryAppendStylesAndWidths() throws IOException {
        // The list from Arrays.asList cannot change size, but its builders can be changed in place
        // before they are built.
        List<ColumnDefinition.ColumnDefinitionBuilder> columns = ExcelTestBean.columns();
        // column 0 has a fixed body width of 20 characters, column 1 an auto head width
        columns.get(0).rowStyle(ExcelCellStyle.builder().width(20).build());
        // A width of -1 on the head style is expected to size the column from its content instead
        // of the default width.
        columns.get(1).headStyle(ExcelCellStyle.builder().width(-1).build());
        SheetDefinition def = SheetDefinition.builder().beanClass(ExcelTestBean.class)
            .columnDefs(columns.stream().map(ColumnDefinition.ColumnDefinitionBuilder::build).collect(Collectors.toList()))
            .headStyle(HEAD).evenRowStyle(EVEN).oddRowStyle(ODD).build();
        // The second bean leaves price, at, note and code null, so its row shows each null alias.
        List<ExcelTestBean> beans = Arrays.asList(
            new ExcelTestBean("a very long name of a meter", new BigDecimal("1.25"), 3, new Date(0), "x", "007"),
            new ExcelTestBean("b", null, 4, null, null, null));
        // A LinkedHashMap keeps Total before Owner, and the sheets depend on that row order.
        Map<String, String> summary = new LinkedHashMap<>();
        summary.put("Total", "2");
        summary.put("Owner", "ops");

        // The workbook is not closed here because reopen writes and closes it.
        HSSFWorkbook hssf = new HSSFWorkbook();
        PoiExcelWriter writer = PoiExcelWriter.of(hssf, def);
        writer.writeEntriesToSheet("beans", beans);
        writer.writeSummaryToSheet("summary", summary);
        // The last argument is a gap: summary rows 0-1, no row 2, the head at row 3 and beans from
        // row 4.
        writer.writeDataToSheet("both", summary, beans, 1);
        // Appends below the existing rows with the same one-row gap: blank row 3, head at row 4,
        // the bean at row 5.
        writer.appendBeansToSheet("beans", beans.subList(1, 2), 1);

        try (Workbook wb = reopen(hssf)) {
            Sheet sheet = wb.getSheet("beans");
            assertEquals(Arrays.asList("Name", "Price", "Count", "At", "Note", "", "Code"), texts(sheet.getRow(0)));
            // Numeric cells come back through texts as doubles, so 3 reads as "3.0". Date(0) under
            // the UTC class zone reads 1970/01/01 00:00.
            assertEquals(Arrays.asList("a very long name of a meter", "1.2", "3.0", "1970/01/01 00:00", "x", "", "007"),
                texts(sheet.getRow(1)));
            // Worked case: price, at and code fall back to the class alias "-", and note uses its
            // own "n/a".
            assertEquals(Arrays.asList("b", "-", "4.0", "-", "n/a", "", "-"), texts(sheet.getRow(2)));
            // head row gets the head height, odd and even rows theirs
            assertEquals(30f, sheet.getRow(0).getHeightInPoints());
            assertEquals(18f, sheet.getRow(1).getHeightInPoints());
            assertEquals(20f, sheet.getRow(2).getHeightInPoints());
            Cell head = sheet.getRow(0).getCell(0);
            HSSFWorkbook book = (HSSFWorkbook) wb;
            // HSSF keeps colours in a palette, so the fill index is looked up there to get the RGB
            // triplet.
            assertArrayEquals(new short[] {255, 255, 0},
                book.getCustomPalette().getColor(head.getCellStyle().getFillForegroundColor()).getTriplet());
            assertEquals(HorizontalAlignment.CENTER, head.getCellStyle().getAlignment());
            assertEquals(BorderStyle.THIN, head.getCellStyle().getBorderLeft());
            assertTrue(wb.getFontAt(head.getCellStyle().getFontIndex()).getBold());
            assertArrayEquals(new short[] {192, 192, 192}, book.getCustomPalette()
                .getColor(sheet.getRow(1).getCell(0).getCellStyle().getFillForegroundColor()).getTriplet());
            // The even-row style sets no colour, so its cells carry no fill pattern.
            assertEquals(FillPatternType.NO_FILL, sheet.getRow(2).getCell(0).getCellStyle().getFillPattern());
            // 20 characters * 2048 / 8.43
            assertEquals(4859, sheet.getColumnWidth(0));
            // Column widths are in 1/256 of a character, hence the factor on the default width.
            assertTrue(sheet.getColumnWidth(1) != sheet.getDefaultColumnWidth() * 256);
            // appended head one blank row below the last row
            assertEquals(5, sheet.getLastRowNum());
            assertEquals("Name", sheet.getRow(4).getCell(0).getStringCellValue());
            assertEquals("b", sheet.getRow(5).getCell(0).getStringCellValue());

            // Summary entries are written one per row as key then value, with no head, so the
            // second entry sits in row 1.
            assertEquals(Arrays.asList("Owner", "ops"), texts(wb.getSheet("summary").getRow(1)));
            Sheet both = wb.getSheet("both");
            assertEquals("Total", both.getRow(0).getCell(0).getStringCellValue());
            // The gap row is never created, so POI returns null for it.
            assertEquals(null, both.getRow(2));
            assertEquals("Name", both.getRow(3).getCell(0).getStringCellValue());
            assertEquals("b", both.getRow(5).getCell(0).getStringCellValue());
        }
    }

    @Test
    void mapsToSxssfWithAppendAndAutoWidth() throws IOException {
        // Cells are filled from map keys matching the column names; only the host column
        // auto-sizes.
        SheetDefinition def = SheetDefinition.builder().mapId("hosts")
            .columnDefs(Arrays.asList(
                ColumnDefinition.builder().colIndex(0).name("host").head("Host")
                    .headStyle(ExcelCellStyle.builder().width(-1).build()).build(),
                ColumnDefinition.builder().colIndex(1).name("cpu").head("CPU").build()))
            .headStyle(HEAD).oddRowStyle(ExcelCellStyle.builder().bgColor(ExcelColor.of(10, 20, 30)).build())
            .build();
        Map<String, Object> first = new LinkedHashMap<>();
        first.put("host", "node-with-a-long-host-name-01");
        first.put("cpu", 0.5);
        Map<String, Object> second = new LinkedHashMap<>();
        // With no cpu key, this row's CPU cell reads back empty.
        second.put("host", "node-2");

        SXSSFWorkbook sxssf = new SXSSFWorkbook();
        PoiExcelWriter writer = PoiExcelWriter.of(sxssf, def);
        writer.writeEntriesToSheet("maps", Arrays.asList(first, second));
        // A gap of 0 puts the appended head directly under the last data row, at row 3.
        writer.appendBeansToSheet("maps", Arrays.asList(second), 0);

        try (Workbook wb = reopen(sxssf)) {
            Sheet sheet = wb.getSheet("maps");
            assertEquals(Arrays.asList("Host", "CPU"), texts(sheet.getRow(0)));
            // The Double 0.5 stays a numeric cell.
            assertEquals(0.5, sheet.getRow(1).getCell(1).getNumericCellValue());
            assertEquals(Arrays.asList("node-2", ""), texts(sheet.getRow(2)));
            assertEquals("Host", sheet.getRow(3).getCell(0).getStringCellValue());
            assertEquals("node-2", sheet.getRow(4).getCell(0).getStringCellValue());
            XSSFCellStyle head = (XSSFCellStyle) sheet.getRow(0).getCell(0).getCellStyle();
            // SXSSF saves as XLSX, so the reloaded workbook is XSSF and the style holds the RGB
            // values directly instead of a palette index.
            assertArrayEquals(new byte[] {(byte) 255, (byte) 255, 0}, head.getFillForegroundXSSFColor().getRGB());
            XSSFFont font = head.getFont();
            assertTrue(font.getBold());
            assertArrayEquals(new byte[] {(byte) 255, 0, 0}, font.getXSSFColor().getRGB());
            XSSFCellStyle odd = (XSSFCellStyle) sheet.getRow(1).getCell(0).getCellStyle();
            assertArrayEquals(new byte[] {10, 20, 30}, odd.getFillForegroundXSSFColor().getRGB());
            // Host was set to auto width and holds a long name, so it comes out wider than the
            // default CPU column.
            assertTrue(sheet.getColumnWidth(0) > sheet.getColumnWidth(1));
        }
        // SXSSF keeps rows in temporary files, and dispose deletes them; closing the workbook in
        // reopen does not do that.
        sxssf.dispose();
    }

    /**
     * Saves the workbook and closes it, then parses the bytes again. WorkbookFactory picks HSSF or
     * XSSF from the file content, so the assertions see the saved form rather than in-memory
     * objects.
     */
    private static Workbook reopen(Workbook wb) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);
        wb.close();
        return WorkbookFactory.create(new ByteArrayInputStream(out.toByteArray()));
    }

    private static List<String> texts(Row row) {
        List<String> texts = new java.util.ArrayList<>();
        // getLastCellNum is one past the last cell index, so this covers every position up to the
        // last cell, including gaps.
        for (int i = 0; i < row.getLastCellNum(); i++) {
            Cell cell = row.getCell(i);
            // A missing cell becomes "", a numeric cell goes through String.valueOf (7 becomes
            // "7.0"), and any other cell is read as a string.
            texts.add(cell == null ? "" : cell.getCellType() == org.apache.poi.ss.usermodel.CellType.NUMERIC
                ? String.valueOf(cell.getNumericCellValue()) : cell.getStringCellValue());
        }
        return texts;
    }
}
