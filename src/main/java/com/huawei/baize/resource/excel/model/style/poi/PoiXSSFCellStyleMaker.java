/*
 * Sets background and font colours on cell styles as exact RGB values rather than palette indexes.
 * PoiCellStyleProvider.of uses this maker for every workbook that is not an HSSFWorkbook. The
 * casts to XSSFCellStyle and XSSFFont depend on the workbook handing out those types.
 */
package com.huawei.baize.resource.excel.model.style.poi;

import com.huawei.baize.resource.excel.model.definition.SheetDefinition;
import com.huawei.baize.resource.excel.model.style.elem.ExcelColor;
import com.huawei.baize.resource.excel.model.style.elem.ExcelFontStyle;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;

/**
 * XSSF样式制作器 (XSSF and SXSSF workbooks): colours are written as RGB
 *
 **/
final class PoiXSSFCellStyleMaker extends AbstractPoiCellStyleMaker {
    PoiXSSFCellStyleMaker(Workbook wb, SheetDefinition sheetDef) {
        super(wb, sheetDef);
    }

    @Override
    void setBgColor(CellStyle cellStyle, ExcelColor bgColor) {
        // A null background leaves the fill alone, so no solid pattern is set either.
        if (bgColor == null) {
            return;
        }
        ((XSSFCellStyle) cellStyle).setFillForegroundColor(toXssfColor(bgColor));
        cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
    }

    @Override
    void setCellFontStyle(CellStyle cellStyle, ExcelFontStyle fontStyle) {
        // The cast is needed because only XSSFFont has setColor taking an XSSFColor.
        XSSFFont font = (XSSFFont) createFont(fontStyle);
        if (fontStyle.getColor() != null) {
            font.setColor(toXssfColor(fontStyle.getColor()));
        }
        cellStyle.setFont(font);
    }

    /**
     * Each channel is narrowed to a byte, so 200 becomes -56 in Java but keeps the bits 0xC8,
     * which XSSFColor reads as 200. The null argument means no indexed colour map is used.
     */
    private static XSSFColor toXssfColor(ExcelColor color) {
        return new XSSFColor(new byte[] {(byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue()},
            null);
    }
}
