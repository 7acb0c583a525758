package com.huawei.baize.resource.excel.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 空值别名: the text written for a null value (and read back as null)
 *
 **/
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface NullAlias {
    /**
     * 空值写出的文本
     *
     * @return 别名
     */
    String value();
}
