package com.huawei.cloudsop.odaehelper.plugin.stage.analytics;

import com.huawei.cloudsop.odaehelper.plugin.stage.StageType;

import java.io.Serializable;

/**
 * Sub-interfaces pair this ANALYTICS stage type with one engine type each.
 */
public interface IAnalytics extends Serializable {
    /**
     * Stage type is analytics.
     */
    StageType STAGE_TYPE = StageType.ANALYTICS;

    /**
     * Analytics plugin must implement this interface method.
     */
    void transform();
}
