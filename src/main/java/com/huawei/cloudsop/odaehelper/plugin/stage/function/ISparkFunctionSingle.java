/*
 * Spark function stage that maps each StructuredRecord, one row, to a single StructuredRecord;
 * ISparkFunctionMulti is the variant that returns a list, and ENGINE_TYPE marks this one for the
 * SPARK engine.
 */
package com.huawei.cloudsop.odaehelper.plugin.stage.function;

import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.cloudsop.odaehelper.plugin.stage.EngineType;
import com.huawei.cloudsop.odaehelper.plugin.stage.IPluginContext;

import java.io.Serializable;

/**
 * 一个函数算子的接口
 *T每个函数都是操作一个StructuredRecord 一个记录，一行数据
 * U 返回一个Structured Record
 */

public interface ISparkFunctionSingle extends Serializable, IFunction<StructuredRecord, StructuredRecord>,
        IPluginContext {
    EngineType ENGINE_TYPE = EngineType.SPARK;

    @Override
    StructuredRecord transform(StructuredRecord value);
}
