/*
 * The kinds of value an ExcelCellData holds, which its toString switches on.
 */
package com.huawei.baize.resource.excel.enums;

/**
 * 单元格类型
 *
 **/
public enum ExcelCellType {
    NUMBER,
    BOOLEAN,
    STRING
}
