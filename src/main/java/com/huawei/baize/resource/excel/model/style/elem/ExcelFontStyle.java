package com.huawei.baize.resource.excel.model.style.elem;

import lombok.Builder;
import lombok.Getter;

/**
 * 字体样式; unset fields keep POI's default
 *
 **/
@Getter
@Builder
public final class ExcelFontStyle {
    private final String name;

    /**
     * 字号(磅), not above 0 keeps the default
     */
    private final int size;

    private final Boolean bold;

    private final Boolean italic;

    private final ExcelColor color;
}
