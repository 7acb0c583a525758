package com.huawei.baize.resource.excel.model.style.poi;

import com.huawei.baize.resource.excel.model.definition.SheetDefinition;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * POI单元格样式提供者
 *
 **/
public interface PoiCellStyleProvider {
    /**
     * 查找表头单元格样式
     *
     * @param colIndex 列 索引
     * @return {@link PoiCellStyle}
     */
    PoiCellStyle findHeadCellStyle(int colIndex);

    /**
     * 查找单元格样式
     *
     * @param rowIndex 行 索引
     * @param colIndex 列 索引
     * @return {@link PoiCellStyle}
     */
    PoiCellStyle findCellStyle(int rowIndex, int colIndex);

    /**
     * 为工作簿创建样式提供者: one for HSSF workbooks, and one for every other (XSSF based) workbook
     *
     * @param wb       工作簿
     * @param sheetDef sheet定义
     * @return {@link PoiCellStyleProvider}
     */
    static PoiCellStyleProvider of(Workbook wb, SheetDefinition sheetDef) {
        if (wb instanceof HSSFWorkbook) {
            return new PoiHSSFCellStyleMaker(wb, sheetDef);
        }
        return new PoiXSSFCellStyleMaker(wb, sheetDef);
    }
}
