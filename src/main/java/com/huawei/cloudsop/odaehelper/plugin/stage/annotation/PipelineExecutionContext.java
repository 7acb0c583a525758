package com.huawei.cloudsop.odaehelper.plugin.stage.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks the argument of a plugin that receives the pipeline execution context.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface PipelineExecutionContext {
}
