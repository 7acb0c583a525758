package com.huawei.baize.resource.excel.converter;

/**
 * 单元格数据格式类型. The constant's name is the format string given to POI: POI reads "TEXT" as
 * the text format "@".
 *
 **/
public enum DataFormatType {
    /**
     * 文本
     */
    TEXT
}
