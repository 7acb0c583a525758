package com.huawei.baize.resource.excel.enums;

/**
 * 垂直对齐; UNSET keeps POI's default
 *
 **/
public enum ExcelVAlignment {
    TOP,
    BOTTOM,
    JUSTIFY,
    DISTRIBUTED,
    CENTER,
    UNSET
}
