package com.huawei.baize.resource.excel.model.style.elem;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 颜色 (RGB, 0-255 each); HSSF workbooks use the nearest colour of their palette
 *
 **/
@Getter
@AllArgsConstructor(staticName = "of")
public final class ExcelColor {
    private final int red;

    private final int green;

    private final int blue;
}
