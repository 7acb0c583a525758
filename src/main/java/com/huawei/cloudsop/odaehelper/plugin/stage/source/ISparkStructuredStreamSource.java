/*
 * Source stage for Spark Structured Streaming jobs, tagged STRUCTURED_STREAM; unlike the other
 * Spark sources it declares no init, so no context is passed in.
 */
package com.huawei.cloudsop.odaehelper.plugin.stage.source;

import com.huawei.cloudsop.odaehelper.plugin.stage.EngineType;
import com.huawei.cloudsop.odaehelper.plugin.stage.IPluginContext;

import java.io.Serializable;

/**
 * SparkStructuredStreaming作业的输入算子
 */
public interface ISparkStructuredStreamSource  extends Serializable, ISource, IPluginContext{
    EngineType ENGINE_TYPE = EngineType.STRUCTURED_STREAM;
}
