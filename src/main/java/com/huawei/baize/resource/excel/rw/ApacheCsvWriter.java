/*
 * Writes beans or maps as CSV rows and converts each value through its ColumnDefinition. In path
 * mode, openIfNecessary creates one printer lazily, and that printer must exist before nextRow,
 * nextBeanRows or nextMapRows is called. nextBeanRows and nextMapRows find the sheet definition by
 * bean class name or map id, print its header once, then print the rows, and close flushes and
 * closes the printer. In writer mode, writeEntriesToCsv writes the header and rows in a single
 * call and then closes the given Writer.
 */
package com.huawei.baize.resource.excel.rw;

import com.huawei.baize.base.common.Conditions;
import com.huawei.baize.base.exception.BaizeRuntimeException;
import com.huawei.baize.resource.excel.enums.FileCharset;
import com.huawei.baize.resource.excel.enums.SourceType;
import com.huawei.baize.resource.excel.model.definition.ColumnDefinition;
import com.huawei.baize.resource.excel.model.definition.SheetDefinition;
import com.huawei.baize.resource.excel.utils.MarkTool;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Apache CSV写入器
 *
 **/
public final class ApacheCsvWriter {
    private static final Logger log = LoggerFactory.getLogger(ApacheCsvWriter.class);

    /**
     * Only the Writer constructor sets fileWriter; file and charset are set only by the Path
     * constructor.
     */
    private Writer fileWriter;
    private Path file;
    /**
     * Each definition is keyed by its bean class name when it has one, otherwise by its map id. A
     * later definition with the same key replaces an earlier one.
     */
    private final Map<String, SheetDefControl> sheetDefControl;
    private CSVPrinter csvIteratorPrinter;
    private FileCharset charset;

    private ApacheCsvWriter(Writer fileWriter, SheetDefinition... sheetDefs) {
        this.fileWriter = fileWriter;
        sheetDefControl = new HashMap<>(sheetDefs.length);
        for (SheetDefinition def : sheetDefs) {
            // Each definition must have a bean class or a map id, since one of them becomes its
            // key.
            Conditions.requireArgument(def.getBeanClass() != null || def.getMapId() != null);
            sheetDefControl.put(def.getBeanClass() != null ? def.getBeanClass().getName() : def.getMapId(),
                new SheetDefControl(def, false));
        }
    }

    private ApacheCsvWriter(Path csvFile, FileCharset charset, SheetDefinition... sheetDefs) {
        file = csvFile;
        this.charset = charset;
        sheetDefControl = new HashMap<>(sheetDefs.length);
        for (SheetDefinition def : sheetDefs) {
            Conditions.requireArgument(def.getBeanClass() != null || def.getMapId() != null);
            sheetDefControl.put(def.getBeanClass() != null ? def.getBeanClass().getName() : def.getMapId(),
                new SheetDefControl(def, false));
        }
    }

    /**
     * 使用给定参数创建一个Apache CSV迭代器写入器
     *
     * @param csvFile     csv文件
     * @param charset     文件字符集
     * @param sheetDefs   sheet定义
     * @return {@link ApacheCsvWriter}
     */
    public static ApacheCsvWriter of(Path csvFile, FileCharset charset, SheetDefinition... sheetDefs) {
        return new ApacheCsvWriter(csvFile, charset, sheetDefs);
    }

    /**
     * 使用给定Writer创建一个Apache CSV写入器, for writeEntriesToCsv
     *
     * @param writer    写入目标, closed by writeEntriesToCsv
     * @param sheetDefs sheet定义
     * @return {@link ApacheCsvWriter}
     */
    public static ApacheCsvWriter of(Writer writer, SheetDefinition... sheetDefs) {
        return new ApacheCsvWriter(writer, sheetDefs);
    }

    public void openIfNecessary() throws IOException {
        if (csvIteratorPrinter != null) {
            return;
        }

        // The format has no header. Headers are printed as ordinary records by printBeanHead, one
        // for each sheet definition.
        csvIteratorPrinter = new CSVPrinter(FileReaderWriterFactory.makeWriter(file, charset),
            CSVFormat.Builder.create()
                .setIgnoreSurroundingSpaces(true)
                .setIgnoreEmptyLines(true).build());
    }

    public void nextRow(Object... cellValues) throws IOException {
        // The printer is null until openIfNecessary has run.
        csvIteratorPrinter.printRecord(cellValues);
    }

    public void nextRow(Collection<?> cellValues) throws IOException {
        csvIteratorPrinter.printRecord(cellValues);
    }

    /**
     * 下一个带有bean的行
     *
     * @param beans    每个列表项都是一行bean对象
     * @param beanClass bean类
     * @throws IOException IO异常
     */
    public void nextBeanRows(Collection<?> beans, Class<?> beanClass) throws IOException {
        Objects.requireNonNull(beanClass);
        final SheetDefControl defControl = sheetDefControl.get(beanClass.getName());
        // An unknown bean class throws, whereas nextMapRows returns silently for an unknown map
        // id.
        if (defControl == null) {
            throw new BaizeRuntimeException("Not found correct bean class, please check it.");
        }
        // The header is printed even when beans is empty, so a call with no beans still writes the
        // header once.
        printBeanHead(defControl);
        if (CollectionUtils.isEmpty(beans)) {
            return;
        }

        writeRows(beans, defControl.sheetDef, csvIteratorPrinter);
    }

    public void nextMapRows(Collection<Map<?, ?>> maps, String mapId) throws IOException {
        final SheetDefControl defControl = sheetDefControl.get(mapId);
        if (defControl == null) {
            return;
        }

        printBeanHead(defControl);
        if (CollectionUtils.isEmpty(maps)) {
            return;
        }

        writeRows(maps, defControl.sheetDef, csvIteratorPrinter);
    }

    public void close() throws IOException {
        if (csvIteratorPrinter == null) {
            return;
        }

        // The printer is closed even when flush throws. Closing a CSVPrinter also closes the
        // writer beneath it.
        try {
            csvIteratorPrinter.flush();
        } finally {
            csvIteratorPrinter.close();
        }
    }

    public void flush() throws IOException {
        if (csvIteratorPrinter == null) {
            return;
        }

        csvIteratorPrinter.flush();
    }

    /**
     * 单实体写入
     *
     * @param entries  实体列表
     * @param sheetDef sheet定义
     * @throws IOException IO异常
     */
    public void writeEntriesToCsv(Collection<?> entries, SheetDefinition sheetDef) throws IOException {
        // A format with a header makes CSVPrinter print the header before any row.
        // try-with-resources then closes the printer and the given Writer, so each instance can
        // write only once in this mode.
        try (CSVPrinter csvPrinter = new CSVPrinter(fileWriter, makeCsvHead(sheetDef))) {
            writeRows(entries, sheetDef, csvPrinter);
            csvPrinter.flush();
        }
    }

    private void printBeanHead(SheetDefControl defControl) throws IOException {
        if (defControl.headPrinted) {
            return;
        }
        // The flag is set before the header is printed, so a header that fails to print is not
        // tried again.
        defControl.headPrinted = true;
        csvIteratorPrinter.printRecord(extractHeads(defControl.sheetDef).toArray());
    }

    void printMapHead(SheetDefControl defControl) throws IOException {
        if (defControl.headPrinted) {
            return;
        }
        defControl.headPrinted = true;
        csvIteratorPrinter.printRecord(extractHeads(defControl.sheetDef).toArray());
    }

    /**
     * 为指定行设置csv头
     *
     * @param sheetDef sheet定义
     * @return {@link CSVFormat}
     */
    private CSVFormat makeCsvHead(SheetDefinition sheetDef) {
        return CSVFormat.Builder.create()
            .setIgnoreSurroundingSpaces(true)
            .setIgnoreEmptyLines(true)
            .setHeader(extractHeads(sheetDef).toArray(new String[0]))
            .build();
    }

    private void writeRows(Collection<?> entries, SheetDefinition sheetDef, CSVPrinter csvPrinter) throws IOException {
        for (Object entry : entries) {
            // Each record's values follow the order of the column definitions, the same order
            // extractHeads uses, so the values line up with the headers.
            List<String> record = createRecord(entry, sheetDef);
            // 打印记录
            csvPrinter.printRecord(record.toArray(new Object[0]));
        }
    }

    private List<String> createRecord(Object entry, SheetDefinition sheetDef) {
        Function<ColumnDefinition, Object> valueGetter = judgeValueGetter(entry, sheetDef);
        return sheetDef.getColumnDefs().stream()
            .map(colDef -> {
                // The column index is passed 1-based: colIndex 0 gives "column-index:1".
                MarkTool.first("column-index:" + (colDef.getColIndex() + 1));
                Object value = valueGetter.apply(colDef);
                return colDef.convertToExcelData(value).toString();
            })
            .collect(Collectors.toList());
    }

    /**
     * 得到指定数据源类型的值
     *
     * @param entry    实体
     * @param sheetDef 工作表定义
     * @return {@link Function}<{@link ColumnDefinition}, {@link Object}>
     */
    private Function<ColumnDefinition, Object> judgeValueGetter(Object entry, SheetDefinition sheetDef) {
        // The source type decides how column values are read. Any type other than BEAN or MAP
        // gives an empty string for every column.
        if (sheetDef.getSourceType() == SourceType.BEAN) {
            return colDef -> colDef.getBeanFieldValue(entry);
        } else if (sheetDef.getSourceType() == SourceType.MAP) {
            return colDef -> colDef.getMapValue((Map) entry);
        } else {
            return colDef -> "";
        }
    }

    private List<String> extractHeads(SheetDefinition sheetDef) {

        // Each header is resolved by the column definition from the sheet's i18n setting and bean
        // class.
        return
            sheetDef.getColumnDefs()
                .stream()
                .map(colDef -> colDef.getFinalHeadValue(sheetDef.getI18n(),
                    sheetDef.getBeanClass()))
                .collect(Collectors.toList());
    }

    /**
     * Pairs each sheet definition with whether its header has been written to the printer in path
     * mode.
     */
    private static final class SheetDefControl {
        private SheetDefinition sheetDef;
        private boolean headPrinted;

        public SheetDefControl(SheetDefinition sheetDef, boolean headPrinted) {
            this.sheetDef = sheetDef;
            this.headPrinted = headPrinted;
        }
    }
}
