/*
 * Writes to a POI workbook by first resolving a sheet by name, then handing it to the inherited
 * PoiExcelWriter helpers. The write methods create a new sheet with the given name.
 * appendBeansToSheet looks up a sheet that already exists, so it expects an earlier write to have
 * created that sheet.
 */
package com.huawei.baize.resource.excel.rw;

import com.huawei.baize.resource.excel.model.definition.SheetDefinition;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * POI工作簿写入器
 *
 **/
final class PoiExcelHSSFWriter extends PoiExcelWriter {
    private static final Logger log = LoggerFactory.getLogger(PoiExcelHSSFWriter.class);

    PoiExcelHSSFWriter(Workbook wb, SheetDefinition sheetDef) {
        super(wb, sheetDef);
    }

    @Override
    public void writeEntriesToSheet(String sheetName, Iterator<?> iterator) {
        Sheet sheet = wb.createSheet(sheetName);
        // Entries are written starting at row 0 of the new sheet.
        writeEntries(iterator, sheet, 0);
    }

    @Override
    public void writeSummaryToSheet(String sheetName, Map<String, String> summary) {
        Sheet sheet = wb.createSheet(sheetName);
        writeMap(summary, sheet);
    }

    @Override
    public void appendBeansToSheet(String sheetName, Collection<?> entries, int blankLinesOfAppendContent) {
        // POI returns null when no sheet has this name, and appendBeans receives that null.
        Sheet sheet = wb.getSheet(sheetName);
        appendBeans(entries, blankLinesOfAppendContent, sheet);
    }

    @Override
    public void writeDataToSheet(String sheetName, Map<String, String> summary, Collection<?> entries, int blankLines) {
        Sheet sheet = wb.createSheet(sheetName);
        writeData(summary, entries, blankLines, sheet);
    }
}
