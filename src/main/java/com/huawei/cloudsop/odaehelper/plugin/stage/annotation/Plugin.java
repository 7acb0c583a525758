package com.huawei.cloudsop.odaehelper.plugin.stage.annotation;

import com.huawei.cloudsop.odaehelper.plugin.stage.EngineType;
import com.huawei.cloudsop.odaehelper.plugin.stage.PluginScope;
import com.huawei.cloudsop.odaehelper.plugin.stage.StageType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A user-developed plugin stage.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Plugin {
    /**
     * Plugin name
     */
    String name();

    /**
     * Plugin version
     */
    String version() default "";

    /**
     * Plugin stage type
     */
    StageType stageType();

    /**
     * Plugin stage engine type.
     */
    EngineType engineType();

    /**
     * Plugin scope. For details, see the {@link PluginScope}.
     */
    PluginScope scope() default PluginScope.APPLICATION;
}
