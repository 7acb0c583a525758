package com.huawei.baize.resource.excel.model.style.elem;

import com.huawei.baize.resource.excel.enums.ExcelBorderType;

import lombok.Builder;
import lombok.Getter;

/**
 * 边框样式: type for all four sides, or else each side's own type (then all four must be set)
 *
 **/
@Getter
@Builder
public final class ExcelBorderStyle {
    private final ExcelBorderType type;

    private final ExcelBorderType topType;

    private final ExcelBorderType bottomType;

    private final ExcelBorderType leftType;

    private final ExcelBorderType rightType;
}
