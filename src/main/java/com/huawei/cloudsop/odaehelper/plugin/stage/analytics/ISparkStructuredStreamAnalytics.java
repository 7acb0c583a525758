/*
 * Analytics plugin for Spark structured streaming. It joins the IPluginContext lifecycle with the
 * IAnalytics transform, and its constant tags the engine type.
 */
package com.huawei.cloudsop.odaehelper.plugin.stage.analytics;

import com.huawei.cloudsop.odaehelper.plugin.stage.EngineType;
import com.huawei.cloudsop.odaehelper.plugin.stage.IPluginContext;

import java.io.Serializable;

public interface ISparkStructuredStreamAnalytics extends IPluginContext, IAnalytics, Serializable {
    /**
     * Engine type is spark structured stream.
     */
    EngineType ENGINE_TYPE = EngineType.STRUCTURED_STREAM;
}
