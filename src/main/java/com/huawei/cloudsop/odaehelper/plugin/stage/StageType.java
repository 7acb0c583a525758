/*
 * Role of a pipeline stage; the analytics interfaces fix theirs as ANALYTICS.
 */
package com.huawei.cloudsop.odaehelper.plugin.stage;

public enum StageType {
    SOURCE,
    SINK,
    ANALYTICS,
    FUNCTION
}
