package com.huawei.baize.resource.excel.annotation;

import com.huawei.baize.resource.excel.converter.DataFormatType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 单元格数据格式
 *
 **/
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface DataFormat {
    /**
     * 数据格式类型
     *
     * @return 类型
     */
    DataFormatType value();
}
