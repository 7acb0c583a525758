package com.huawei.cloudsop.odaehelper.plugin.stage;

/**
 * The Port annotation defaults to RECORD when no type is set.
 */
public enum PortType {
    /**
     * Record port.
     */
    RECORD,

    /**
     * Map port.
     */
    MAP
}
