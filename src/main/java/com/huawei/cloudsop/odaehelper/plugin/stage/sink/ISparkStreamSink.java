/*
 * Sink stage for Spark streaming jobs, tagged SPARK_STREAM; it adds no methods beyond ISink.save
 * and the plugin context.
 */
package com.huawei.cloudsop.odaehelper.plugin.stage.sink;

import com.huawei.cloudsop.odaehelper.plugin.stage.EngineType;
import com.huawei.cloudsop.odaehelper.plugin.stage.IPluginContext;

import java.io.Serializable;

/**
 * spark stream将数据写出去
 */
public interface ISparkStreamSink extends IPluginContext, ISink , Serializable {
    EngineType ENGINE_TYPE = EngineType.SPARK_STREAM;

}
