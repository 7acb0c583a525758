package com.huawei.baize.resource.excel.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 时间格式: a {@link java.time.format.DateTimeFormatter} pattern and the zone a time is shown in
 *
 **/
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface DateTimeFormat {
    /**
     * 时间格式, e.g. yyyy-MM-dd HH:mm:ss
     *
     * @return 格式
     */
    String pattern();

    /**
     * 时区ID, e.g. UTC; blank leaves the zone to a wider setting, else the system zone
     *
     * @return 时区ID
     */
    String zoneId() default "";
}
