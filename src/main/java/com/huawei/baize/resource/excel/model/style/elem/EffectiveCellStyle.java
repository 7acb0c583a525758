package com.huawei.baize.resource.excel.model.style.elem;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 单元格的有效样式: the head style of its column and the row style of its row and column
 *
 **/
@Getter
@AllArgsConstructor
public final class EffectiveCellStyle {
    private final ExcelCellStyle headStyle;

    private final ExcelCellStyle rowStyle;
}
