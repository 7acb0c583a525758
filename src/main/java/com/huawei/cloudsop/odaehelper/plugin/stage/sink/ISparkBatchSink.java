/*
 * Sink stage for Spark batch jobs: an ISink with plugin context whose ENGINE_TYPE is SPARK_BATCH,
 * which separates it from the streaming sinks.
 */
package com.huawei.cloudsop.odaehelper.plugin.stage.sink;

import com.huawei.cloudsop.odaehelper.plugin.stage.EngineType;
import com.huawei.cloudsop.odaehelper.plugin.stage.IPluginContext;

import java.io.Serializable;

/**
 * spark batch 引擎的sink算子
 */
public interface ISparkBatchSink extends IPluginContext, ISink, Serializable {
    EngineType ENGINE_TYPE = EngineType.SPARK_BATCH;

}
