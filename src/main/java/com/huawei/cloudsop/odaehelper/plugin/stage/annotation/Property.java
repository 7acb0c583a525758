package com.huawei.cloudsop.odaehelper.plugin.stage.annotation;

import com.huawei.cloudsop.odaehelper.plugin.stage.PropertyType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * User-defined arguments for plugins, with their type, default value and description.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Property {
    /**
     * The property name.
     */
    String name();

    /**
     * Property type:String Long Double
     */
    PropertyType type() default PropertyType.STRING;

    /**
     * Indicate whether the property is required.
     */
    boolean isRequired() default false;

    /**
     * Indicate whether the property is readonly.
     */
    boolean isReadonly() default false;

    /**
     * Indicate the property default value.
     */
    String defaultValue() default "";

    /**
     * Indicate description of the property.
     */
    String description() default "";
}
