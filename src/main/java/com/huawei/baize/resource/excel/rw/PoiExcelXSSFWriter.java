/*
 * Writes workbook sheets for every workbook that is not an HSSFWorkbook, because PoiExcelWriter.of
 * picks it for those. It hands row, head and width work to the base class. Three of its methods
 * cast sheets to SXSSFSheet, so the workbook must produce sheets of that type.
 */
package com.huawei.baize.resource.excel.rw;

import com.huawei.baize.resource.excel.model.definition.ColumnDefinition;
import com.huawei.baize.resource.excel.model.definition.SheetDefinition;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * XSSFExcel 写入器
 */
final class PoiExcelXSSFWriter extends PoiExcelWriter {
    /**
     * 日志
     */
    private static final Logger log = LoggerFactory.getLogger(PoiExcelXSSFWriter.class);

    PoiExcelXSSFWriter(Workbook wb, SheetDefinition sheetDef) {
        super(wb, sheetDef);
    }

    /**
     * Columns whose effective width is -1 are auto-sized later, and SXSSF needs them tracked
     * before rows are written and flushed.
     */
    @Override
    public void writeEntriesToSheet(String sheetName, Iterator<?> iterator) {
        // 使用SXSSF流式写入
        SXSSFSheet sheet = (SXSSFSheet) wb.createSheet(sheetName);
        // 流式使用前必须追踪列
        for (ColumnDefinition column: sheetDef.getColumnDefs()) {
            int colIndex = column.getColIndex();
            // 追踪自动调整的列
            if (super.getEffectiveColumnWidth(colIndex) == -1) {
                sheet.trackColumnForAutoSizing(colIndex);
            }
        }
        // 写数据
        super.writeEntries(iterator, sheet, 0);
    }

    @Override
    public void writeSummaryToSheet(String sheetName, Map<String, String> summary) {
        // 使用SXSSF流式写入
        SXSSFSheet sheet = (SXSSFSheet) wb.createSheet(sheetName);
        // 写入汇总信息
        super.writeMap(summary, sheet);
    }

    /**
     * The sheet must already exist. With last row 9 and two blank lines, the head goes at row 12.
     */
    @Override
    public void appendBeansToSheet(String sheetName, Collection<?> entries, int blankLinesOfAppendContent) {
        // 使用SXSSF流式写入
        SXSSFSheet sheet = (SXSSFSheet) wb.getSheet(sheetName);
        // 在尾部添加数据
        super.appendBeans(entries, blankLinesOfAppendContent, sheet);
    }

    /**
     * No cast here. Summary rows start at row 0 and the entries follow after the blank lines.
     */
    @Override
    public void writeDataToSheet(String sheetName, Map<String, String> summary, Collection<?> entries,
                                 int blankLines) {
        Sheet sheet = wb.createSheet(sheetName);
        super.writeData(summary, entries, blankLines, sheet);
    }
}
