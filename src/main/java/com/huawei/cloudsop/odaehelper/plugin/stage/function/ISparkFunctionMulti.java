/*
 * Spark function stage that turns one StructuredRecord into a list of records, so one input row
 * can become several output rows; it also carries the plugin context and the SPARK engine tag.
 */
package com.huawei.cloudsop.odaehelper.plugin.stage.function;

import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.cloudsop.odaehelper.plugin.stage.EngineType;
import com.huawei.cloudsop.odaehelper.plugin.stage.IPluginContext;

import java.io.Serializable;
import java.util.List;

/**
 * spark 类型的funciton算子，可能产生数个结果
 */
public interface ISparkFunctionMulti extends Serializable, IFunction<StructuredRecord, List<StructuredRecord>>,
        IPluginContext {
    EngineType ENGINE_TYPE = EngineType.SPARK;

    @Override
    List<StructuredRecord> transform(StructuredRecord value);
}
