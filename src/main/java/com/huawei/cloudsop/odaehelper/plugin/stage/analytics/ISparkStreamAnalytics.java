/*
 * Analytics plugin for the Spark streaming engine. It gets init, validate and close from
 * IPluginContext and the transform method from IAnalytics.
 */
package com.huawei.cloudsop.odaehelper.plugin.stage.analytics;

import com.huawei.cloudsop.odaehelper.plugin.stage.EngineType;
import com.huawei.cloudsop.odaehelper.plugin.stage.IPluginContext;

import java.io.Serializable;

public interface ISparkStreamAnalytics extends Serializable, IAnalytics, IPluginContext {
    /**
     * Engine type is spark stream.
     */
    EngineType ENGINE_TYPE = EngineType.SPARK_STREAM;
}
