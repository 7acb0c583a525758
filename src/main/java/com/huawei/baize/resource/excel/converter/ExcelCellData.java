/*
 * Immutable cell value tagged with an ExcelCellType; each factory sets only the field for its
 * type, leaving the others null or false, and toString gives the cell text by switching on the
 * type.
 */
package com.huawei.baize.resource.excel.converter;

import com.huawei.baize.resource.excel.enums.ExcelCellType;

import java.math.BigDecimal;

/**
 * 单元格数据: a typed cell value; {@link #toString()} is the cell text
 *
 **/
public final class ExcelCellData {
    private final ExcelCellType type;

    private final Number numValue;

    private final boolean boolValue;

    private final String strValue;

    private ExcelCellData(ExcelCellType type, Number numValue, boolean boolValue, String strValue) {
        this.type = type;
        this.numValue = numValue;
        this.boolValue = boolValue;
        this.strValue = strValue;
    }

    /**
     * A null number is kept, and toString then gives the text "null".
     */
    public static ExcelCellData ofNumber(Number value) {
        return new ExcelCellData(ExcelCellType.NUMBER, value, false, null);
    }

    public static ExcelCellData ofBool(boolean value) {
        return new ExcelCellData(ExcelCellType.BOOLEAN, null, value, null);
    }

    /**
     * 文本单元格; a null text gives an empty cell
     *
     * @param value 文本
     * @return {@link ExcelCellData}
     */
    public static ExcelCellData ofString(String value) {
        return new ExcelCellData(ExcelCellType.STRING, null, false, value);
    }

    public ExcelCellType getType() {
        return type;
    }

    public Number getNumValue() {
        return numValue;
    }

    public boolean getBoolValue() {
        return boolValue;
    }

    public String getStrValue() {
        return strValue;
    }

    @Override
    public String toString() {
        switch (type) {
            case NUMBER:
                // BigDecimal uses toPlainString to avoid exponent notation: a BigDecimal parsed
                // from "1E+3" prints as "1000", while other numbers keep their own text, such as a
                // Double of 1e10 giving "1.0E10".
                return numValue instanceof BigDecimal ? ((BigDecimal) numValue).toPlainString()
                    : String.valueOf(numValue);
            case BOOLEAN:
                return String.valueOf(boolValue);
            default:
                // The default branch covers STRING; a null text gives "", so the cell is empty.
                return strValue == null ? "" : strValue;
        }
    }
}
