package com.huawei.baize.resource.excel.enums;

/**
 * 水平对齐; UNSET keeps POI's default
 *
 **/
public enum ExcelHAlignment {
    GENERAL,
    LEFT,
    RIGHT,
    JUSTIFY,
    CENTER,
    UNSET
}
