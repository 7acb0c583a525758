/*
 * Spark batch source stage tagged SPARK_BATCH; because read takes no arguments, the
 * JavaSparkContext the source loads data with can reach it only through init.
 */
package com.huawei.cloudsop.odaehelper.plugin.stage.source;

import com.huawei.cloudsop.odaehelper.plugin.stage.EngineType;
import com.huawei.cloudsop.odaehelper.plugin.stage.IPluginContext;

import java.io.Serializable;

import org.apache.spark.api.java.JavaSparkContext;

/**
 * spark batch将数据取到spark集群上
 * 通过init传入JavaSparkContext
 */
public interface ISparkBatchSource extends IPluginContext, ISource, Serializable {
    EngineType ENGINE_TYPE = EngineType.SPARK_BATCH;

    void init(JavaSparkContext sparkContext);
}
