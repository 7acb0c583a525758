// Stand-in for the platform REST framework's @Path annotation: the URL path of a REST class or method, joined by the host.
package com.huawei.bsp.roa.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
@java.lang.annotation.Target({ElementType.TYPE, ElementType.METHOD})
public @interface Path {
    String value();
}
