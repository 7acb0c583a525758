/*
 * Base source stage: read pulls the input data, and STAGE_TYPE marks every implementation as
 * SOURCE.
 */
package com.huawei.cloudsop.odaehelper.plugin.stage.source;

import com.huawei.cloudsop.odaehelper.plugin.stage.StageType;

import java.io.Serializable;

/**
 * 输入算子接口，通过read读取数据
 */
public interface ISource extends Serializable {
    StageType STAGE_TYPE = StageType.SOURCE;
    void read();
}
