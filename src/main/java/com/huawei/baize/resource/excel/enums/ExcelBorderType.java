package com.huawei.baize.resource.excel.enums;

/**
 * 边框类型; each code is the code of POI's BorderStyle of the same name
 *
 **/
public enum ExcelBorderType {
    NONE(0),
    THIN(1),
    MEDIUM(2),
    DASHED(3),
    DOTTED(4),
    THICK(5),
    DOUBLE(6),
    HAIR(7),
    MEDIUM_DASHED(8),
    DASH_DOT(9),
    MEDIUM_DASH_DOT(10),
    DASH_DOT_DOT(11),
    MEDIUM_DASH_DOT_DOT(12),
    SLANTED_DASH_DOT(13);

    private final int code;

    ExcelBorderType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
