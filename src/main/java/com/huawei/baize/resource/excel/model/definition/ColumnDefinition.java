package com.huawei.baize.resource.excel.model.definition;

import com.huawei.baize.base.common.Conditions;
import com.huawei.baize.base.exception.BaizeRuntimeException;
import com.huawei.baize.resource.excel.converter.ExcelCellData;
import com.huawei.baize.resource.excel.model.conf.FormatConf;
import com.huawei.baize.resource.excel.model.conf.help.FormatConfHelper;
import com.huawei.baize.resource.excel.model.style.elem.ExcelCellStyle;
import com.huawei.baize.resource.excel.utils.ExcelI18nHandler;
import com.huawei.baize.resource.excel.utils.MarkTool;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import lombok.Builder;
import lombok.Getter;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.reflect.FieldUtils;

/**
 * 列定义: one bean field or map key in one column. It belongs to one sheet definition, which binds
 * it when built (finds the bean field and merges the format settings).
 *
 **/
public final class ColumnDefinition {
    @Getter
    private final int colIndex;

    /**
     * bean的字段名 or map的键
     */
    @Getter
    private final String name;

    /**
     * 表头, the name when not set
     */
    private final String head;

    /**
     * Before binding the column's own settings; after it the effective ones: these, then the
     * field's annotations, then the sheet's settings.
     */
    @Getter
    private FormatConf formatConf;

    /**
     * The column's own settings, which each binding merges from.
     */
    private final FormatConf ownConf;

    @Getter
    private final ExcelCellStyle headStyle;

    @Getter
    private final ExcelCellStyle rowStyle;

    private Field field;

    @Builder
    private ColumnDefinition(int colIndex, String name, String head, FormatConf formatConf,
        ExcelCellStyle headStyle, ExcelCellStyle rowStyle) {
        this.colIndex = colIndex;
        this.name = name;
        this.head = head;
        this.formatConf = formatConf;
        this.ownConf = formatConf;
        this.headStyle = headStyle;
        this.rowStyle = rowStyle;
    }

    void bind(Class<?> beanClass, FormatConf sheetConf) {
        FormatConf fieldConf = null;
        if (beanClass != null) {
            field = FieldUtils.getField(beanClass, name, true);
            Conditions.requireArgument(field != null, "No field %s in %s", name, beanClass.getName());
            fieldConf = FormatConfHelper.extractFromAnnoElement(field);
        }
        formatConf = SheetDefinition.mergeConfs(ownConf, fieldConf, sheetConf);
    }

    /**
     * 最终表头: the head (or name), localised by the handler when there is one
     *
     * @param i18n      国际化处理器, may be null
     * @param beanClass bean类
     * @return 表头
     */
    public String getFinalHeadValue(ExcelI18nHandler i18n, Class<?> beanClass) {
        String headValue = head != null ? head : name;
        if (i18n == null) {
            return headValue;
        }
        String localised = i18n.getHeadValue(headValue, beanClass);
        return localised != null ? localised : headValue;
    }

    public Object getBeanFieldValue(Object bean) {
        try {
            return field.get(bean);
        } catch (IllegalAccessException e) {
            throw new BaizeRuntimeException("Cannot read field " + name, e);
        }
    }

    public void setBeanFieldValue(Object bean, Object value) {
        try {
            field.set(bean, value);
        } catch (IllegalAccessException e) {
            throw new BaizeRuntimeException("Cannot write field " + name, e);
        }
    }

    public Object getMapValue(Map<?, ?> map) {
        return map.get(name);
    }

    /**
     * 转换为单元格数据: null as the null alias; booleans; numbers as numbers, or as text in the
     * number pattern; times as text in the time pattern and zone (a Date without pattern as an
     * ISO instant); anything else as its text.
     *
     * @param value 值
     * @return {@link ExcelCellData}
     */
    public ExcelCellData convertToExcelData(Object value) {
        if (value == null) {
            return ExcelCellData.ofString(formatConf.getNullAlias());
        }
        if (value instanceof Boolean) {
            return ExcelCellData.ofBool((Boolean) value);
        }
        if (value instanceof Number) {
            if (formatConf.getNumberPattern() == null) {
                return ExcelCellData.ofNumber((Number) value);
            }
            return ExcelCellData.ofString(makeNumberFormat().format(value));
        }
        Object time = value instanceof Date ? ((Date) value).toInstant() : value;
        if (time instanceof TemporalAccessor && formatConf.getTimePattern() != null) {
            return ExcelCellData.ofString(makeTimeFormatter().format((TemporalAccessor) time));
        }
        return ExcelCellData.ofString(time.toString());
    }

    /**
     * 从文本转换: the reverse of convertToExcelData. The null alias (and, for a non-text field, an
     * empty text) gives null; map columns keep the text.
     *
     * @param text 文本
     * @return 值
     */
    public Object convertFromText(String text) {
        if (text == null || text.equals(formatConf.getNullAlias())) {
            return null;
        }
        if (field == null || field.getType() == String.class) {
            return text;
        }
        if (text.isEmpty()) {
            return null;
        }
        Class<?> type = ClassUtils.primitiveToWrapper(field.getType());
        try {
            return parseText(text, type);
        } catch (ParseException | RuntimeException e) {
            throw new BaizeRuntimeException("Cannot convert '" + text + "' at " + MarkTool.get(), e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object parseText(String text, Class<?> type) throws ParseException {
        String timePattern = formatConf.getTimePattern();
        if (type == Boolean.class) {
            return Boolean.valueOf(text);
        } else if (Number.class.isAssignableFrom(type)) {
            BigDecimal number = formatConf.getNumberPattern() == null ? new BigDecimal(text)
                : (BigDecimal) makeNumberFormat().parse(text);
            if (type == Integer.class) {
                return number.intValue();
            } else if (type == Long.class) {
                return number.longValue();
            } else if (type == Double.class) {
                return number.doubleValue();
            } else if (type == BigDecimal.class) {
                return number;
            }
        } else if (type.isEnum()) {
            return Enum.valueOf((Class) type, text);
        } else if (type == Date.class) {
            return Date.from(timePattern == null ? Instant.parse(text) : makeTimeFormatter().parse(text, Instant::from));
        } else if (type == LocalDateTime.class) {
            return timePattern == null ? LocalDateTime.parse(text) : LocalDateTime.parse(text, makeTimeFormatter());
        } else if (type == LocalDate.class) {
            return timePattern == null ? LocalDate.parse(text) : LocalDate.parse(text, makeTimeFormatter());
        }
        throw new IllegalArgumentException("Unsupported field type " + type.getName());
    }

    private DecimalFormat makeNumberFormat() {
        DecimalFormat format = new DecimalFormat(formatConf.getNumberPattern(),
            DecimalFormatSymbols.getInstance(Locale.ROOT));
        if (formatConf.getNumberRoundingMode() != null) {
            format.setRoundingMode(formatConf.getNumberRoundingMode());
        }
        format.setParseBigDecimal(true);
        return format;
    }

    private DateTimeFormatter makeTimeFormatter() {
        ZoneId zone = formatConf.getTimeZoneId() != null ? ZoneId.of(formatConf.getTimeZoneId()) : ZoneId.systemDefault();
        return DateTimeFormatter.ofPattern(formatConf.getTimePattern()).withZone(zone);
    }
}
