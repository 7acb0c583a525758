package com.huawei.baize.resource.excel.model.style.poi;

import lombok.Builder;
import lombok.Getter;

import org.apache.poi.ss.usermodel.CellStyle;

/**
 * POI单元格样式 with the row height and column width of its style definition
 *
 **/
@Getter
@Builder
public final class PoiCellStyle {
    private final CellStyle cellStyle;

    private final int height;

    private final int width;

    /**
     * 宽度有效: -1 (auto-size) or a fixed width above 0
     *
     * @return 是否有效
     */
    public boolean hasValidWidth() {
        return width == -1 || width > 0;
    }
}
