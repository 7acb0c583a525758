// Stand-in for the platform REST framework's @Target annotation: the name a REST class is registered under.
package com.huawei.bsp.roa.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
@java.lang.annotation.Target(ElementType.TYPE)
public @interface Target {
    String value();
}
