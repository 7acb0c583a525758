package com.huawei.baize.resource.excel.model.definition;

import com.huawei.baize.resource.excel.enums.SourceType;
import com.huawei.baize.resource.excel.model.conf.FormatConf;
import com.huawei.baize.resource.excel.model.conf.help.FormatConfHelper;
import com.huawei.baize.resource.excel.model.style.elem.EffectiveCellStyle;
import com.huawei.baize.resource.excel.model.style.elem.ExcelCellStyle;
import com.huawei.baize.resource.excel.utils.ExcelI18nHandler;

import java.util.List;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;

/**
 * Sheet定义: the columns of a sheet of beans (beanClass set) or maps (mapId names them), its
 * format settings and its head, even-row and odd-row styles. Building it binds its columns.
 *
 **/
@Getter
public final class SheetDefinition {
    private final SourceType sourceType;

    private final Class<?> beanClass;

    private final String mapId;

    private final List<ColumnDefinition> columnDefs;

    /**
     * The given settings, then the bean class's annotations.
     */
    private final FormatConf formatConf;

    private final ExcelI18nHandler i18n;

    @Getter(AccessLevel.NONE)
    private final ExcelCellStyle headStyle;

    @Getter(AccessLevel.NONE)
    private final ExcelCellStyle evenRowStyle;

    @Getter(AccessLevel.NONE)
    private final ExcelCellStyle oddRowStyle;

    @Builder
    private SheetDefinition(Class<?> beanClass, String mapId, List<ColumnDefinition> columnDefs,
        FormatConf formatConf, ExcelI18nHandler i18n, ExcelCellStyle headStyle, ExcelCellStyle evenRowStyle,
        ExcelCellStyle oddRowStyle) {
        this.sourceType = beanClass != null ? SourceType.BEAN : SourceType.MAP;
        this.beanClass = beanClass;
        this.mapId = mapId;
        this.columnDefs = columnDefs;
        this.formatConf = mergeConfs(formatConf,
            beanClass != null ? FormatConfHelper.extractFromAnnoElement(beanClass) : null);
        this.i18n = i18n;
        this.headStyle = headStyle;
        this.evenRowStyle = evenRowStyle;
        this.oddRowStyle = oddRowStyle;
        for (ColumnDefinition colDef : columnDefs) {
            colDef.bind(beanClass, this.formatConf);
        }
    }

    /**
     * 获取单元格的有效样式: the column's own head and row styles over the sheet's head style and
     * the sheet's even or odd row style (by row index)
     *
     * @param rowIndex 行 索引
     * @param colIndex 列 索引
     * @return {@link EffectiveCellStyle}
     */
    public EffectiveCellStyle getEffectiveStyle(int rowIndex, int colIndex) {
        ColumnDefinition colDef =
            columnDefs.stream().filter(def -> def.getColIndex() == colIndex).findFirst().orElse(null);
        ExcelCellStyle sheetRowStyle = rowIndex % 2 == 0 ? evenRowStyle : oddRowStyle;
        return new EffectiveCellStyle(ExcelCellStyle.merge(colDef != null ? colDef.getHeadStyle() : null, headStyle),
            ExcelCellStyle.merge(colDef != null ? colDef.getRowStyle() : null, sheetRowStyle));
    }

    /**
     * A new conf with the settings of the given confs, the first set one winning; the given confs
     * are left unchanged.
     */
    static FormatConf mergeConfs(FormatConf... confs) {
        FormatConf merged = FormatConf.builder().build();
        for (FormatConf conf : confs) {
            merged = FormatConfHelper.merge(merged, conf);
        }
        return merged;
    }
}
