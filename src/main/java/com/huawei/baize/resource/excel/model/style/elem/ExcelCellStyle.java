package com.huawei.baize.resource.excel.model.style.elem;

import com.huawei.baize.resource.excel.enums.ExcelHAlignment;
import com.huawei.baize.resource.excel.enums.ExcelVAlignment;

import lombok.Builder;
import lombok.Getter;

/**
 * 单元格样式; 0 or null leaves a property unset
 *
 **/
@Getter
@Builder
public final class ExcelCellStyle {
    private static final ExcelCellStyle EMPTY = ExcelCellStyle.builder().build();

    /**
     * 行高(磅)
     */
    private final int height;

    /**
     * 列宽(字符数), -1 sizes the column to its content
     */
    private final int width;

    private final Boolean wrap;

    private final ExcelHAlignment hAlign;

    private final ExcelVAlignment vAlign;

    private final ExcelColor bgColor;

    private final ExcelBorderStyle border;

    private final ExcelFontStyle font;

    /**
     * 合并: a new style with each property of main, or of from where main leaves it unset
     *
     * @param main 主要样式 (may be null)
     * @param from 次要样式 (may be null)
     * @return {@link ExcelCellStyle}, never null
     */
    public static ExcelCellStyle merge(ExcelCellStyle main, ExcelCellStyle from) {
        ExcelCellStyle first = main == null ? EMPTY : main;
        ExcelCellStyle second = from == null ? EMPTY : from;
        return ExcelCellStyle.builder()
            .height(first.height != 0 ? first.height : second.height)
            .width(first.width != 0 ? first.width : second.width)
            .wrap(first.wrap != null ? first.wrap : second.wrap)
            .hAlign(first.hAlign != null ? first.hAlign : second.hAlign)
            .vAlign(first.vAlign != null ? first.vAlign : second.vAlign)
            .bgColor(first.bgColor != null ? first.bgColor : second.bgColor)
            .border(first.border != null ? first.border : second.border)
            .font(first.font != null ? first.font : second.font)
            .build();
    }
}
