/*
 * Spark streaming source stage tagged SPARK_STREAM; read takes no arguments, so the
 * JavaStreamingContext reaches the source only through init, while ISparkStructuredStreamSource
 * covers Structured Streaming instead.
 */
package com.huawei.cloudsop.odaehelper.plugin.stage.source;

import com.huawei.cloudsop.odaehelper.plugin.stage.EngineType;
import com.huawei.cloudsop.odaehelper.plugin.stage.IPluginContext;

import java.io.Serializable;

import org.apache.spark.streaming.api.java.JavaStreamingContext;

/**
 * spark stream 的输入算子参考{@link ISparkStructuredStreamSource}
 * 通过init传入JavaStreamingContext
 */

public interface ISparkStreamSource extends Serializable, ISource, IPluginContext {
    EngineType ENGINE_TYPE = EngineType.SPARK_STREAM;

    void init(JavaStreamingContext javaStreamingContext);
}
