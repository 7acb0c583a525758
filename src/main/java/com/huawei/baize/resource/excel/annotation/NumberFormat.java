package com.huawei.baize.resource.excel.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.math.RoundingMode;

/**
 * 数字格式: a {@link java.text.DecimalFormat} pattern and its rounding; a formatted number is written as text
 *
 **/
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface NumberFormat {
    /**
     * 数字格式, e.g. #,##0.00
     *
     * @return 格式
     */
    String pattern();

    /**
     * 舍入模式
     *
     * @return 舍入模式
     */
    RoundingMode roundingMode() default RoundingMode.HALF_UP;
}
