/*
 * Source stage for the AP engine, combining ISource.read with the plugin context under the AP
 * engine tag.
 */
package com.huawei.cloudsop.odaehelper.plugin.stage.source;

import com.huawei.cloudsop.odaehelper.plugin.stage.EngineType;
import com.huawei.cloudsop.odaehelper.plugin.stage.IPluginContext;

/**
 * AP引擎的输入算子
 */
public interface IAPSource extends IPluginContext, ISource {

    EngineType ENGINE_TYPE = EngineType.AP;

}
