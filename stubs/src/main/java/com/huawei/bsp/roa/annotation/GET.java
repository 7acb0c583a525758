// Stand-in for the platform REST framework's @GET annotation: the method answers HTTP GET.
package com.huawei.bsp.roa.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
@java.lang.annotation.Target(ElementType.METHOD)
public @interface GET {
}
