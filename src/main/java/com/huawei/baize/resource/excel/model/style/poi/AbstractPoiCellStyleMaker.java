/*
 * Turns the sheet definition's effective styles into Apache POI CellStyle objects and caches them
 * by column index in three maps: header, even rows and odd rows. findHeadCellStyle and
 * findCellStyle look in the matching map first. On a miss, buildPoiStyles asks the sheet
 * definition for the effective style at that row and column and creates both the header style and
 * the row style at once. The data format comes from the sheet's format conf and falls back to the
 * column's. Subclasses supply background colour and font handling, and createFont is a shared
 * helper for them.
 */
package com.huawei.baize.resource.excel.model.style.poi;

import com.huawei.baize.resource.excel.converter.DataFormatType;
import com.huawei.baize.resource.excel.enums.ExcelHAlignment;
import com.huawei.baize.resource.excel.enums.ExcelVAlignment;
import com.huawei.baize.resource.excel.model.definition.SheetDefinition;
import com.huawei.baize.resource.excel.model.style.elem.EffectiveCellStyle;
import com.huawei.baize.resource.excel.model.style.elem.ExcelBorderStyle;
import com.huawei.baize.resource.excel.model.style.elem.ExcelCellStyle;
import com.huawei.baize.resource.excel.model.style.elem.ExcelColor;
import com.huawei.baize.resource.excel.model.style.elem.ExcelFontStyle;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * @desc: The abstract class of the PoiCellStyle manager
 */
abstract class AbstractPoiCellStyleMaker implements PoiCellStyleProvider {
    /**
     * Every style, font and data format made here is created in this workbook, so the styles are
     * only valid for cells of this workbook.
     */
    final Workbook wb;

    private final SheetDefinition sheetDef;

    private static final int INITIAL_CAPACITY = 8;

    /**
     * The maps are keyed by column only. The first row of each parity to reach a column decides
     * the style that every later row of that parity in that column receives.
     */
    private final Map<Integer, PoiCellStyle> headStyleCache;

    private final Map<Integer, PoiCellStyle> evenStyleCache;

    private final Map<Integer, PoiCellStyle> oddStyleCache;

    AbstractPoiCellStyleMaker(Workbook wb, SheetDefinition sheetDef) {
        this.wb = wb;
        this.sheetDef = sheetDef;

        headStyleCache = new HashMap<>(INITIAL_CAPACITY);
        evenStyleCache = new HashMap<>(INITIAL_CAPACITY);
        oddStyleCache = new HashMap<>(INITIAL_CAPACITY);
    }

    abstract void setBgColor(CellStyle cellStyle, ExcelColor bgColor);

    abstract void setCellFontStyle(CellStyle cellStyle, ExcelFontStyle fontStyle);

    /**
     * A new font of the workbook with the style's name, size, bold and italic; the maker sets the
     * colour.
     */
    Font createFont(ExcelFontStyle fontStyle) {
        Font font = wb.createFont();
        if (fontStyle.getName() != null) {
            font.setFontName(fontStyle.getName());
        }
        // A size of zero or less keeps POI's default font height. Other sizes are cast to short
        // points.
        if (fontStyle.getSize() > 0) {
            font.setFontHeightInPoints((short) fontStyle.getSize());
        }
        if (fontStyle.getBold() != null) {
            font.setBold(fontStyle.getBold());
        }
        if (fontStyle.getItalic() != null) {
            font.setItalic(fontStyle.getItalic());
        }
        return font;
    }

    /**
     * 查找表头单元格样式
     *
     * @param colIndex 列 索引
     * @return {@link PoiCellStyle}
     */
    @Override
    public PoiCellStyle findHeadCellStyle(int colIndex) {
        // The header lookup passes row 0. On a miss, buildPoiStyles therefore also stores a row
        // style for this column in the even cache, because 0 % 2 == 0.
        return findOrMakeCellStyle(headStyleCache, 0, colIndex);
    }

    /**
     * 查找单元格样式
     *
     * @param rowIndex   行 索引
     * @param colIndex   列 索引
     * @return {@link PoiCellStyle}
     */
    @Override
    public PoiCellStyle findCellStyle(int rowIndex, int colIndex) {
        // The row's parity chooses the cache: row 3 gives 3 % 2 = 1, so the odd cache is used; row
        // 4 uses the even cache.
        return findOrMakeCellStyle(rowIndex % EVEN_ODD_MASK == 0 ? evenStyleCache : oddStyleCache, rowIndex, colIndex);
    }

    /**
     * Each call stores into the header cache and into one row cache. Both puts overwrite any
     * earlier entry for the column, so a miss in a row cache also puts a newly created style
     * object in the header cache.
     */
    private void buildPoiStyles(int rowIndex, int colIndex) {
        EffectiveCellStyle effectiveStyle = sheetDef.getEffectiveStyle(rowIndex, colIndex);
        ExcelCellStyle headStyle = effectiveStyle.getHeadStyle();
        CellStyle poiHeadCellStyle = makePoiCellStyle(headStyle, colIndex);
        PoiCellStyle.PoiCellStyleBuilder headStyleBuilder =
            PoiCellStyle.builder().cellStyle(poiHeadCellStyle).height(headStyle.getHeight())
                .width(headStyle.getWidth());
        headStyleCache.put(colIndex, headStyleBuilder.build());

        ExcelCellStyle rowStyle = effectiveStyle.getRowStyle();
        CellStyle poiRowCellStyle = makePoiCellStyle(rowStyle, colIndex);
        PoiCellStyle.PoiCellStyleBuilder rowStyleBuilder =
            PoiCellStyle.builder().cellStyle(poiRowCellStyle).height(rowStyle.getHeight()).width(rowStyle.getWidth());
        final Map<Integer, PoiCellStyle> rowStyleCache = rowIndex % EVEN_ODD_MASK == 0 ? evenStyleCache : oddStyleCache;
        rowStyleCache.put(colIndex, rowStyleBuilder.build());
    }

    /**
     * The requireNonNull holds because buildPoiStyles always fills the header cache, and it picks
     * the row cache by the same parity rule as the callers.
     */
    private PoiCellStyle findOrMakeCellStyle(Map<Integer, PoiCellStyle> cache, int rowIndex, int colIndex) {
        PoiCellStyle cellStyle = cache.get(colIndex);
        if (cellStyle != null) {
            return cellStyle;
        }
        buildPoiStyles(rowIndex, colIndex);
        PoiCellStyle newCellStyle = cache.get(colIndex);
        Objects.requireNonNull(newCellStyle);
        return newCellStyle;
    }

    private static final int EVEN_ODD_MASK = 2;

    /**
     * A sheet-level data format takes precedence over the column's own format. When styleProps is
     * null, the style is returned with no data format and no other settings at all.
     */
    private CellStyle makePoiCellStyle(ExcelCellStyle styleProps, int colIndex) {
        DataFormatType dataFormatType = null;

        if (sheetDef.getFormatConf() != null) {
            dataFormatType = sheetDef.getFormatConf().getDataFormat();
        }
        CellStyle poiCellStyle = wb.createCellStyle();

        if (styleProps == null) {
            return poiCellStyle;
        }
        if (dataFormatType != null) {
            setDataFormatType(poiCellStyle, dataFormatType);
        }

        // The data format of the column definition whose colIndex matches, if it has one.
        DataFormatType columnDataFormatType = sheetDef.getColumnDefs().stream()
            .map(columnDef -> {
                if (columnDef.getColIndex() != colIndex) {
                    return null;
                }
                if (columnDef.getFormatConf() == null) {
                    return null;
                }
                if (columnDef.getFormatConf().getDataFormat() == null) {
                    return null;
                }
                return columnDef.getFormatConf().getDataFormat();
            })
            .filter(Objects::nonNull)
            .findFirst()
            .orElse(null);

        // 预设单元格数据格式类型有无
        if (dataFormatType == null && columnDataFormatType != null) {
            setDataFormatType(poiCellStyle, columnDataFormatType);
        }

        // Each setter skips null, and the alignment setters also skip UNSET, so unset properties
        // keep POI's defaults.
        setWrap(poiCellStyle, styleProps.getWrap());
        setHAlign(poiCellStyle, styleProps.getHAlign());
        setVAlign(poiCellStyle, styleProps.getVAlign());
        setBgColor(poiCellStyle, styleProps.getBgColor());
        setBorder(poiCellStyle, styleProps);

        if (styleProps.getFont() != null) {
            setCellFontStyle(poiCellStyle, styleProps.getFont());
        }
        return poiCellStyle;
    }

    private void setDataFormatType(CellStyle poiCellStyle, DataFormatType dataFormatType) {
        if (dataFormatType != null) {
            // The format string is the enum constant's name. POI's getFormat returns the index of
            // that format in the workbook and registers the format if the workbook does not have
            // it yet.
            DataFormat dataFormat = wb.createDataFormat();
            poiCellStyle.setDataFormat(dataFormat.getFormat(dataFormatType.name()));
        }
    }

    private void setBorder(CellStyle poiCellStyle, ExcelCellStyle styleProps) {
        if (styleProps.getBorder() != null) {
            setBorder(poiCellStyle, styleProps.getBorder());
        }
    }

    /**
     * 设置框
     *
     * @param cellStyle excel单元格样式
     * @param border    excel边框风格
     */
    private void setBorder(CellStyle cellStyle, ExcelBorderStyle border) {
        // A single border type applies to all four sides. Otherwise each side uses its own type,
        // and each per-side type must then be set. Each type's code is cast to short and looked up
        // with BorderStyle.valueOf.
        if (border.getType() != null) {
            BorderStyle poiBorderType = BorderStyle.valueOf((short) border.getType().getCode());
            cellStyle.setBorderBottom(poiBorderType);
            cellStyle.setBorderTop(poiBorderType);
            cellStyle.setBorderLeft(poiBorderType);
            cellStyle.setBorderRight(poiBorderType);
        } else {
            cellStyle.setBorderBottom(BorderStyle.valueOf((short) border.getBottomType().getCode()));
            cellStyle.setBorderTop(BorderStyle.valueOf((short) border.getTopType().getCode()));
            cellStyle.setBorderLeft(BorderStyle.valueOf((short) border.getLeftType().getCode()));
            cellStyle.setBorderRight(BorderStyle.valueOf((short) border.getRightType().getCode()));
        }
    }

    private void setWrap(CellStyle cellStyle, Boolean wrap) {
        if (wrap != null) {
            cellStyle.setWrapText(wrap);
        }
    }

    private void setHAlign(CellStyle cellStyle, ExcelHAlignment hAlign) {
        if (hAlign != null && hAlign != ExcelHAlignment.UNSET) {
            cellStyle.setAlignment(parseHAlignment(hAlign));
        }
    }

    private void setVAlign(CellStyle cellStyle, ExcelVAlignment vAlign) {
        if (vAlign != null && vAlign != ExcelVAlignment.UNSET) {
            cellStyle.setVerticalAlignment(parseVAlignment(vAlign));
        }
    }

    private HorizontalAlignment parseHAlignment(ExcelHAlignment alignment) {
        switch (alignment) {
            case GENERAL:
                return HorizontalAlignment.GENERAL;
            case LEFT:
                return HorizontalAlignment.LEFT;
            case RIGHT:
                return HorizontalAlignment.RIGHT;
            case JUSTIFY:
                return HorizontalAlignment.JUSTIFY;
            default:
                // Every constant without its own case, CENTER included, maps to centred alignment.
                return HorizontalAlignment.CENTER;
        }
    }

    private VerticalAlignment parseVAlignment(ExcelVAlignment alignment) {
        switch (alignment) {
            case TOP:
                return VerticalAlignment.TOP;
            case BOTTOM:
                return VerticalAlignment.BOTTOM;
            case JUSTIFY:
                return VerticalAlignment.JUSTIFY;
            case DISTRIBUTED:
                return VerticalAlignment.DISTRIBUTED;
            default:
                // Every constant without its own case, CENTER included, maps to vertical centring.
                return VerticalAlignment.CENTER;
        }
    }
}
