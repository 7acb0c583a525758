package com.huawei.baize.resource.excel.rw;

import com.huawei.baize.base.exception.BaizeRuntimeException;
import com.huawei.baize.resource.excel.enums.FileCharset;
import com.huawei.baize.resource.excel.enums.SourceType;
import com.huawei.baize.resource.excel.model.definition.ColumnDefinition;
import com.huawei.baize.resource.excel.model.definition.SheetDefinition;
import com.huawei.baize.resource.excel.utils.MarkTool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 * Apache CSV读取器: reads the rows after the head row as beans or maps by the sheet definition,
 * each column found by its head
 *
 **/
public abstract class ApacheCsvReader {
    CSVParser csvParser;

    Map<String, Integer> headerMap;

    final FileCharset charset;

    private final SheetDefinition sheetDef;

    private Iterator<CSVRecord> records;

    ApacheCsvReader(FileCharset charset, SheetDefinition sheetDef) {
        this.charset = charset;
        this.sheetDef = sheetDef;
    }

    /**
     * Opens the parser and reads the head row, once.
     *
     * @throws IOException IO异常
     */
    abstract void openIfNecessary() throws IOException;

    /**
     * 读取下一批bean行
     *
     * @param maxRows   最多读取的行数
     * @param beanClass bean类, the sheet definition's
     * @param <T>       bean类型
     * @return beans, fewer than maxRows at the end of the file
     * @throws IOException IO异常
     */
    public <T> List<T> nextBeanRows(int maxRows, Class<T> beanClass) throws IOException {
        Objects.requireNonNull(beanClass);
        if (sheetDef.getSourceType() != SourceType.BEAN || sheetDef.getBeanClass() != beanClass) {
            throw new BaizeRuntimeException("Not found correct bean class, please check it.");
        }
        List<T> beans = new ArrayList<>();
        for (CSVRecord record : nextRecords(maxRows)) {
            T bean;
            try {
                bean = beanClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new BaizeRuntimeException("Cannot create " + beanClass.getName(), e);
            }
            for (ColumnDefinition colDef : sheetDef.getColumnDefs()) {
                Object value = readValue(record, colDef);
                if (value != null) {
                    colDef.setBeanFieldValue(bean, value);
                }
            }
            beans.add(bean);
        }
        return beans;
    }

    /**
     * 读取下一批map行, keyed by the columns' names
     *
     * @param maxRows 最多读取的行数
     * @return maps, fewer than maxRows at the end of the file
     * @throws IOException IO异常
     */
    public List<Map<String, Object>> nextMapRows(int maxRows) throws IOException {
        List<Map<String, Object>> maps = new ArrayList<>();
        for (CSVRecord record : nextRecords(maxRows)) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (ColumnDefinition colDef : sheetDef.getColumnDefs()) {
                map.put(colDef.getName(), readValue(record, colDef));
            }
            maps.add(map);
        }
        return maps;
    }

    /**
     * Closes the parser and its reader; without a prior read this does nothing.
     *
     * @throws IOException IO异常
     */
    public void close() throws IOException {
        if (csvParser != null) {
            csvParser.close();
        }
    }

    private List<CSVRecord> nextRecords(int maxRows) throws IOException {
        openIfNecessary();
        if (records == null) {
            records = csvParser.iterator();
        }
        List<CSVRecord> next = new ArrayList<>();
        while (next.size() < maxRows && records.hasNext()) {
            next.add(records.next());
        }
        return next;
    }

    private Object readValue(CSVRecord record, ColumnDefinition colDef) {
        MarkTool.first("column-index:" + (colDef.getColIndex() + 1));
        Integer position = headerMap.get(colDef.getFinalHeadValue(sheetDef.getI18n(), sheetDef.getBeanClass()));
        String text = position == null || position >= record.size() ? null : record.get(position);
        return colDef.convertFromText(text);
    }
}
