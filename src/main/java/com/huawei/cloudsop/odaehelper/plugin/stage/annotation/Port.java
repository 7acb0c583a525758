package com.huawei.cloudsop.odaehelper.plugin.stage.annotation;

import com.huawei.cloudsop.odaehelper.plugin.stage.PortType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Define the plugin output ports.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Port {
    /**
     * Output name.
     */
    String name();

    /**
     * Port type: Record type or Map type.
     */
    PortType type() default PortType.RECORD;
}
