/*
 * Builds a FormatConf from the formatting annotations on a reflected element, and merges two such
 * configurations field by field. extractFromAnnoElement reads four annotations (NullAlias,
 * DateTimeFormat, NumberFormat, DataFormat) and copies the values of each one present into a
 * builder. merge gives priority to the main configuration: it fills only main's null fields from
 * the secondary one. It changes main in place and returns that same object, so anyone still
 * holding main sees the merged values.
 */
package com.huawei.baize.resource.excel.model.conf.help;

import com.huawei.baize.resource.excel.annotation.DataFormat;
import com.huawei.baize.resource.excel.annotation.DateTimeFormat;
import com.huawei.baize.resource.excel.annotation.NullAlias;
import com.huawei.baize.resource.excel.annotation.NumberFormat;
import com.huawei.baize.resource.excel.model.conf.FormatConf;

import java.lang.reflect.AnnotatedElement;

import org.apache.commons.lang3.StringUtils;

/**
 * 格式配置助手
 *
 **/
public final class FormatConfHelper {
    private FormatConfHelper() {}

    /**
     * 从类中的指定元素获取一个格式化配置
     *
     * @param annoElement 注释元素
     * @return {@link FormatConf}
     */
    public static FormatConf extractFromAnnoElement(AnnotatedElement annoElement) {
        final NullAlias nullAliasAnno = annoElement.getAnnotation(NullAlias.class);
        final DateTimeFormat timeFormatAnno = annoElement.getAnnotation(DateTimeFormat.class);
        final NumberFormat numberFormatAnno = annoElement.getAnnotation(NumberFormat.class);
        final DataFormat dataFormatAnno = annoElement.getAnnotation(DataFormat.class);
        // Returning null instead of an empty conf lets merge treat an element without annotations
        // as absent and return the other conf unchanged.
        if (allNull(nullAliasAnno, timeFormatAnno, numberFormatAnno, dataFormatAnno)) {
            return null;
        }
        final FormatConf.FormatConfBuilder builder = FormatConf.builder();
        if (nullAliasAnno != null) {
            builder.nullAlias(nullAliasAnno.value());
        }
        if (timeFormatAnno != null) {
            builder.timePattern(timeFormatAnno.pattern());
            // A blank zone id leaves timeZoneId null, so a later merge can still take it from the
            // secondary conf.
            if (StringUtils.isNotBlank(timeFormatAnno.zoneId())) {
                builder.timeZoneId(timeFormatAnno.zoneId());
            }
        }
        if (numberFormatAnno != null) {
            builder.numberPattern(numberFormatAnno.pattern())
                .numberRoundingMode(numberFormatAnno.roundingMode());
        }
        if (dataFormatAnno != null) {
            builder.dataFormat(dataFormatAnno.value());
        }
        return builder.build();
    }

    private static boolean allNull(NullAlias nullAliasAnno,
        DateTimeFormat timeFormatAnno,
        NumberFormat numberFormatAnno,
        DataFormat dataFormatAnno) {
        return nullAliasAnno == null && timeFormatAnno == null && numberFormatAnno == null && dataFormatAnno == null;
    }

    /**
     * 合并
     *
     * @param main 主要格式配置（存在同名属性优先此配置）
     * @param from 次要格式配置
     * @return {@link FormatConf}
     */
    public static FormatConf merge(FormatConf main, FormatConf from) {
        // When one side is null the other is returned as the same object, and two nulls give null.
        if (main == null) {
            return from;
        }
        if (from == null) {
            return main;
        }
        return getFormatConf(main, from);
    }

    /**
     * Only null fields of main are filled, and fields main already has are never overwritten.
     * Example: main has numberPattern "0.00" and no timePattern, and from has both set; the result
     * keeps "0.00" and takes from's timePattern.
     */
    private static FormatConf getFormatConf(FormatConf main, FormatConf from) {
        if (main.getNullAlias() == null) {
            main.setNullAlias(from.getNullAlias());
        }
        if (main.getNumberPattern() == null) {
            main.setNumberPattern(from.getNumberPattern());
        }
        if (main.getTimePattern() == null) {
            main.setTimePattern(from.getTimePattern());
        }
        if (main.getTimeZoneId() == null) {
            main.setTimeZoneId(from.getTimeZoneId());
        }
        if (main.getNumberRoundingMode() == null) {
            main.setNumberRoundingMode(from.getNumberRoundingMode());
        }
        if (main.getDataFormat() == null) {
            main.setDataFormat(from.getDataFormat());
        }
        return main;
    }
}
