/*
 * Sink stage for the AP engine, joining ISink's save with the plugin context under the AP engine
 * tag.
 */
package com.huawei.cloudsop.odaehelper.plugin.stage.sink;

import com.huawei.cloudsop.odaehelper.plugin.stage.EngineType;
import com.huawei.cloudsop.odaehelper.plugin.stage.IPluginContext;

/**
 * AP引擎的sink算子
 */
public interface IAPSink  extends IPluginContext, ISink {
    EngineType ENGINE_TYPE = EngineType.AP;

}
