/*
 * Sets background and font colours on POI cell styles for HSSF workbooks. Each RGB colour becomes
 * the index of the nearest colour in the workbook's custom palette. PoiCellStyleProvider.of
 * creates this maker only for an HSSFWorkbook, which keeps the cast in findColorIndex valid.
 */
package com.huawei.baize.resource.excel.model.style.poi;

import com.huawei.baize.resource.excel.model.definition.SheetDefinition;
import com.huawei.baize.resource.excel.model.style.elem.ExcelColor;
import com.huawei.baize.resource.excel.model.style.elem.ExcelFontStyle;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * HSSF样式制作器: colours are the nearest colours of the workbook's palette
 *
 **/
final class PoiHSSFCellStyleMaker extends AbstractPoiCellStyleMaker {
    PoiHSSFCellStyleMaker(Workbook wb, SheetDefinition sheetDef) {
        super(wb, sheetDef);
    }

    @Override
    void setBgColor(CellStyle cellStyle, ExcelColor bgColor) {
        // A null background leaves the fill alone, so no solid pattern is set either.
        if (bgColor == null) {
            return;
        }
        cellStyle.setFillForegroundColor(findColorIndex(bgColor));
        // A fill foreground colour only shows with a solid pattern; without one the cell stays
        // unfilled.
        cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
    }

    @Override
    void setCellFontStyle(CellStyle cellStyle, ExcelFontStyle fontStyle) {
        Font font = createFont(fontStyle);
        // With no colour given, the font keeps the colour createFont gave it.
        if (fontStyle.getColor() != null) {
            font.setColor(findColorIndex(fontStyle.getColor()));
        }
        cellStyle.setFont(font);
    }

    /**
     * Slightly different RGB values can map to the same palette index.
     */
    private short findColorIndex(ExcelColor color) {
        return ((HSSFWorkbook) wb).getCustomPalette()
            .findSimilarColor(color.getRed(), color.getGreen(), color.getBlue())
            .getIndex();
    }
}
