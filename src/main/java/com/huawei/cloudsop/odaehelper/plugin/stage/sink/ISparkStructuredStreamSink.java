/*
 * Sink stage for Spark Structured Streaming jobs, tagged STRUCTURED_STREAM; like the other sinks,
 * it adds only an engine constant to ISink and the plugin context.
 */
package com.huawei.cloudsop.odaehelper.plugin.stage.sink;

import com.huawei.cloudsop.odaehelper.plugin.stage.EngineType;
import com.huawei.cloudsop.odaehelper.plugin.stage.IPluginContext;

import java.io.Serializable;

/**
 * 针对SparkStructuredStreaming相关算子的sink
 */
public interface ISparkStructuredStreamSink extends IPluginContext, ISink,Serializable {
    EngineType ENGINE_TYPE = EngineType.STRUCTURED_STREAM;
}
