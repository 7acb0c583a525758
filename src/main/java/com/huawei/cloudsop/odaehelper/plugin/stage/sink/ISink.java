/*
 * Base sink stage: save is the one call a sink exposes for persisting data, and STAGE_TYPE marks
 * it SINK.
 */
package com.huawei.cloudsop.odaehelper.plugin.stage.sink;

import com.huawei.cloudsop.odaehelper.plugin.stage.StageType;

import java.io.Serializable;

/**
 * sink可以将数据保存到对应的数据源
 */
public interface ISink extends Serializable {
    StageType STAGE_TYPE = StageType.SINK;

    void save();

}
