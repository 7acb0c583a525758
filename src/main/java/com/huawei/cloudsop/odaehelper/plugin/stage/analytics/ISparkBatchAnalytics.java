/*
 * Analytics plugin for the Spark batch engine. It combines the plugin lifecycle from
 * IPluginContext with the transform step from IAnalytics.
 */
package com.huawei.cloudsop.odaehelper.plugin.stage.analytics;

import com.huawei.cloudsop.odaehelper.plugin.stage.EngineType;
import com.huawei.cloudsop.odaehelper.plugin.stage.IPluginContext;

import java.io.Serializable;

public interface ISparkBatchAnalytics extends IPluginContext, IAnalytics, Serializable {
    /**
     * Engine type is spark batch.
     */
    EngineType ENGINE_TYPE = EngineType.SPARK_BATCH;
}
