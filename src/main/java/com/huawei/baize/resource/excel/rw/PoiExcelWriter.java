package com.huawei.baize.resource.excel.rw;

import com.huawei.baize.resource.excel.converter.ExcelCellData;
import com.huawei.baize.resource.excel.enums.ExcelCellType;
import com.huawei.baize.resource.excel.enums.SourceType;
import com.huawei.baize.resource.excel.model.definition.ColumnDefinition;
import com.huawei.baize.resource.excel.model.definition.SheetDefinition;
import com.huawei.baize.resource.excel.model.style.poi.PoiCellStyle;
import com.huawei.baize.resource.excel.model.style.poi.PoiCellStyleProvider;
import com.huawei.baize.resource.excel.utils.ExcelI18nHandler;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Function;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sheet写入
 */
public abstract class PoiExcelWriter {
    /**
     * 日志
     */
    private static final Logger log = LoggerFactory.getLogger(PoiExcelWriter.class);

    /**
     * POI rejects widths above this value in setColumnWidth, so computed widths are capped to it.
     */
    private static final int MAX_COL_WIDTH = 255 * 256; // The maximum column width for an individual cell is 255 characters

    /**
     * Together with PIXEL, this converts a configured width in characters into POI's
     * 1/256-character units. See setColumnWidth for an example.
     */
    private static final float RATIO = 8.43F; // 宽度换算  英文字符数量和字符像素宽度

    private static final int PIXEL = 2048; // 像素

    private static final int FIRST_ROW_INDEX = 0;

    protected final Workbook wb;
    protected final SheetDefinition sheetDef;
    protected final PoiCellStyleProvider poiCellStyleProvider;
    protected final ExcelI18nHandler i18nHandler;

    protected PoiExcelWriter(Workbook wb, SheetDefinition sheetDef) {
        this.wb = wb;
        this.sheetDef = sheetDef;
        // Styles are resolved once per writer. Every head and body cell then looks up its style by
        // row and column index.
        this.poiCellStyleProvider = PoiCellStyleProvider.of(wb, sheetDef);
        this.i18nHandler = sheetDef.getI18n();
    }

    /**
     * 获取ExcelWriter
     *
     * @param wb excel
     * @param sheetDef Sheet定义
     * @return ExcelWriter 的Sheet写入器
     */
    public static PoiExcelWriter of(Workbook wb, SheetDefinition sheetDef) {
        // HSSF workbooks get their own writer, and every other workbook goes to the XSSF writer.
        // Most of that writer's methods cast sheets to SXSSFSheet, so they expect a streaming
        // workbook.
        if (wb instanceof HSSFWorkbook) {
            return new PoiExcelHSSFWriter(wb, sheetDef);
        }
        return new PoiExcelXSSFWriter(wb, sheetDef);
    }

    /**
     * 业务数据写入Sheet
     *
     * @param sheetName sheet的名称
     * @param entries   业务数据集
     */
    public void writeEntriesToSheet(String sheetName, Collection<?> entries) {
        // 写数据
        this.writeEntriesToSheet(sheetName, entries.iterator());

    }

    /**
     * 业务数据写入Sheet
     *
     * @param sheetName sheet的名称
     * @param entries   业务数据集
     */
    public abstract void writeEntriesToSheet(String sheetName, Iterator<?> entries);

    /**
     * 业务数据写入Sheet
     *
     * @param sheetName sheet的名称
     * @param summary   汇总信息
     * @param entries   业务数据集
     * @param blankLines 写数据前的头部空行
     */
    public abstract void writeDataToSheet(String sheetName, Map<String, String> summary,
                                          Collection<?> entries, int blankLines);

    /**
     * 将总数写入到Sheet
     *
     * @param sheetName sheet的名称
     * @param summary 汇总对象 一般为map
     */
    public abstract void writeSummaryToSheet(String sheetName, Map<String, String> summary);

    /**
     * 往后面追加数据
     *
     * @param sheetName sheet的名称
     * @param entries 待追加的对象
     * @param blankLinesOfAppendContent 写数据前的头部空行
     */
    public abstract void appendBeansToSheet(String sheetName, Collection<?> entries, int blankLinesOfAppendContent);

    /**
     * 把迭代器中的数据写到Sheet中
     *
     * @param iterator 迭代器
     * @param sheet sheet
     * @param rowIndex  第几行写入头部
     */
    void writeEntries(Iterator<?> iterator, Sheet sheet, int rowIndex) {
        // The head goes on rowIndex and the data rows follow from rowIndex + 1, one row per
        // element. Widths are set only after all rows are written, so auto-sizing can see the
        // content.
        writeHead(sheet, rowIndex);
        writeRows(sheet, iterator, rowIndex + 1);
        // 设置宽度
        this.setWidth(sheet);
    }

    /**
     * 把map中的键值数据写到Sheet中
     *
     * @param summary 汇总
     * @param sheet sheet
     */
    void writeMap(Map<String, String> summary, Sheet sheet) {
        // Summary rows always start at row 0, one row per map entry in the map's iteration order.
        // The key goes in column 0 and the value in column 1. createRow replaces any row already
        // at that index.
        int startIndex = 0;
        for (Map.Entry<String, String> entry: summary.entrySet()) {
            Row row = sheet.createRow(startIndex++);
            // 0位置
            Cell cell0 = row.createCell(0, CellType.STRING);
            cell0.setCellValue(entry.getKey());
            // 1位置写值
            Cell cell1 = row.createCell(1, CellType.STRING);
            cell1.setCellValue(entry.getValue());
        }
    }

    /**
     * sheet中写入数据, 包括map中的键值数据和迭代器中的数据
     *
     * @param summary 汇总
     * @param entries 迭代器对象数据
     * @param blankLines 与上一片的空白行
     * @param sheet sheet
     */
    void writeData(Map<String, String> summary, Collection<?> entries, int blankLines, Sheet sheet) {
        // 写入汇总信息
        this.writeMap(summary, sheet);
        // 写入内容
        int rowIndex = sheet.getLastRowNum();
        // getLastRowNum is the 0-based index of the last row, so adding blankLines + 1 leaves
        // exactly blankLines empty rows. Example: 3 summary entries end at row 2. With blankLines
        // 2, the head lands on row 5 and rows 3 and 4 stay empty.
        rowIndex += (blankLines + 1);
        this.writeEntries(entries.iterator(), sheet, rowIndex);
    }

    /**
     * 为sheet的底部添加迭代器中的数据
     *
     * @param entries 迭代器对象数据
     * @param blankLinesOfAppendContent 与上一片的空白行
     * @param sheet sheet
     */
    void appendBeans(Collection<?> entries, int blankLinesOfAppendContent, Sheet sheet) {
        // 写入内容
        int rowIndex = sheet.getLastRowNum();
        // This uses the same arithmetic as writeData. The appended head sits
        // blankLinesOfAppendContent empty rows below the current last row.
        rowIndex += (blankLinesOfAppendContent + 1);
        this.writeEntries(entries.iterator(), sheet, rowIndex);
    }

    /**
     * 写入头部信息
     *
     * @param sheet sheet
     * @param rowIndex 写入的位置
     */
    private void writeHead(Sheet sheet, int rowIndex) {
        // 头部的行高样式
        PoiCellStyle headCellStyle = poiCellStyleProvider.findHeadCellStyle(0);
        // 创建头部的行
        Row row = sheet.createRow(rowIndex);
        // 头部的行高, from the head style; not above 0 keeps the default
        if (headCellStyle.getHeight() > 0) {
            row.setHeightInPoints((short) headCellStyle.getHeight());
        }

        // 遍历创建头部
        for (ColumnDefinition column: sheetDef.getColumnDefs()) {
            // 创建头部
            Cell cell = row.createCell(column.getColIndex(), CellType.STRING);
            // 获取头部的值
            cell.setCellValue(column.getFinalHeadValue(i18nHandler, sheetDef.getBeanClass()));
            // 头部的样式
            PoiCellStyle cellStyle = poiCellStyleProvider.findHeadCellStyle(column.getColIndex());
            // 头部的样式
            setCellStyle(cell, cellStyle.getCellStyle());
        }
    }

    /**
     * 写入内容的行
     *
     * @param sheet sheet
     * @param iterator 迭代器
     * @param rowIndex 行数
     */
    private void writeRows(Sheet sheet, Iterator<?> iterator, int rowIndex) {
        // Rows are numbered consecutively from rowIndex. The iterator is read once and is
        // exhausted afterwards.
        int index = rowIndex;
        while (iterator.hasNext()) {
            // 写入一行
            writeRow(sheet, index++, iterator.next());
        }
    }

    /**
     * 写入
     *
     * @param sheet sheet
     * @param rowIndex 行
     * @param entry 行的数据
     */
    private void writeRow(Sheet sheet, int rowIndex, Object entry) {
        // 创建一行
        Row row = sheet.createRow(rowIndex);
        // 设置行高
        setRowHeight(row, rowIndex);
        // 获取取值方式
        Function<ColumnDefinition, Object> valueGetter = judgeValueGetter(entry);
        // 遍历列
        for (ColumnDefinition colDef: sheetDef.getColumnDefs()) {
            // 通过列取值
            Object value = valueGetter.apply(colDef);
            // 写单元格
            Cell cell = createRowCell(row, colDef.getColIndex(), colDef, value);
            // 根据行和列获取样式
            setCellStyle(cell, poiCellStyleProvider.findCellStyle(
                    rowIndex, colDef.getColIndex()).getCellStyle());
        }
    }

    /**
     * The column definition turns the raw value into typed cell data, and that type decides the
     * POI cell type below.
     */
    private Cell createRowCell(Row row, int colIndex, ColumnDefinition colDef, Object cellValue) {
        return createCell(row, colIndex, colDef.convertToExcelData(cellValue));
    }

    /**
     * 创建单元格
     *
     * @param row 行
     * @param colIndex 列
     * @param cellData 值
     * @return 创建的单元格
     */
    private Cell createCell(Row row, int colIndex, ExcelCellData cellData) {
        Cell cell;
        // Numbers are stored as double, so values more precise than a double are rounded. Any type
        // other than NUMBER or BOOLEAN is written as a string.
        if (cellData.getType() == ExcelCellType.NUMBER) {
            cell = row.createCell(colIndex, CellType.NUMERIC);
            cell.setCellValue(cellData.getNumValue().doubleValue());
        } else if (cellData.getType() == ExcelCellType.BOOLEAN) {
            cell = row.createCell(colIndex, CellType.BOOLEAN);
            cell.setCellValue(cellData.getBoolValue());
        } else {
            cell = row.createCell(colIndex, CellType.STRING);
            cell.setCellValue(cellData.getStrValue());
        }
        return cell;
    }

    /**
     * 设置行高
     *
     * @param row 行
     * @param rowIndex 第几行
     */
    private void setRowHeight(Row row, int rowIndex) {
        // The row height comes from this row's style in column 0, whatever column is being
        // written.
        PoiCellStyle cellStyle = poiCellStyleProvider.findCellStyle(rowIndex, 0);
        // 高度不大于0时保留默认行高
        if (cellStyle.getHeight() > 0) {
            row.setHeightInPoints((short) cellStyle.getHeight());
        }
    }

    private void setCellStyle(Cell cell, CellStyle cellStyle) {
        // A null style leaves the cell's existing style in place.
        if (cellStyle != null) {
            cell.setCellStyle(cellStyle);
        }
    }

    /**
     * 设置宽度
     *
     * @param sheet Sheet
     */
    private void setWidth(Sheet sheet) {
        // Only defined columns are sized. -1 means auto-size, a positive value means a fixed width
        // in characters, and anything else keeps the sheet default.
        for (ColumnDefinition colDef: sheetDef.getColumnDefs()) {
            int colIndex = colDef.getColIndex();
            // 自适应宽度  -1表示列自适应
            int width = getEffectiveColumnWidth(colIndex);
            // Auto-sizing passes true, so merged cells are included in the measurement. The
            // fixed-width branch is then skipped.
            if (width == -1) {
                // 对于SXSSFSheet 需要先追踪才能进行自动调整 未追踪的列会抛出异常
                if (sheet instanceof SXSSFSheet) {
                    ((SXSSFSheet) sheet).trackAllColumnsForAutoSizing();
                }
                // 自适应宽度
                sheet.autoSizeColumn(colIndex, true);
                continue;
            }
            // 定死的宽度
            if (width > 0) {
                setColumnWidth(sheet, colIndex, width);
            }
        }
    }

    /**
     * 获取有效的列宽
     *
     * @param colIndex 列
     * @return 有效的列宽
     */
    protected int getEffectiveColumnWidth(int colIndex) {
        int width = 0;
        // 头部样式宽度
        PoiCellStyle headCellStyle = poiCellStyleProvider.findHeadCellStyle(colIndex);
        // A valid head width wins over the body width. Otherwise the body style found for row
        // FIRST_ROW_INDEX of this column is used. Without either, the width stays 0 and the column
        // is left unchanged.
        if (headCellStyle != null && headCellStyle.hasValidWidth()) {
            width = headCellStyle.getWidth();
        } else { // 内容宽度
            PoiCellStyle rowCellStyle = poiCellStyleProvider.findCellStyle(FIRST_ROW_INDEX, colIndex);
            if (rowCellStyle != null) {
                width = rowCellStyle.getWidth();
            }
        }
        return width;
    }

    private void setColumnWidth(Sheet sheet, int colIndex, int width) {
        // Example: width 20 gives 20 * 2048 = 40960, and 40960 / 8.43 is about 4858.84, so the
        // result is 4859 units. The second argument of divide is a rounding mode (half up), not a
        // scale, so the quotient keeps scale 0 and is already whole. Widths of 269 or more exceed
        // MAX_COL_WIDTH and are capped. The long cast keeps width * PIXEL from overflowing int.
        if (width > 0) {
            // 字符换算 像素宽度 * 字符宽度 / 像素
            BigDecimal bigDec = BigDecimal.valueOf(width * (long) PIXEL);
            // 列宽
            int real = Math.round(bigDec.divide(BigDecimal.valueOf(RATIO), RoundingMode.HALF_UP).floatValue());
            // 取较小宽度
            real = Math.min(real, MAX_COL_WIDTH);
            // 设置列宽
            sheet.setColumnWidth(colIndex, real);
        }
    }

    /**
     * 获取取值方式
     *
     * @param entry 要写的对象
     * @return 获取Function 该Function 通过列获取值
     */
    private Function<ColumnDefinition, Object> judgeValueGetter(Object entry) {
        Function<ColumnDefinition, Object> valueGetter;
        // BEAN entries are read by field through the column definition. MAP entries are cast to
        // Map, so any other object throws ClassCastException. Any other source type passes an
        // empty string for every column.
        if (sheetDef.getSourceType() == SourceType.BEAN) {
            valueGetter = (colDef) -> colDef.getBeanFieldValue(entry);
        } else if (sheetDef.getSourceType() == SourceType.MAP) {
            valueGetter = (colDef) -> colDef.getMapValue((Map) entry);
        } else {
            valueGetter = (colDef) -> "";
        }
        return valueGetter;
    }
}
