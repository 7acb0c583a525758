/*
 * Declared value type of a plugin property; defaults to STRING.
 */
package com.huawei.cloudsop.odaehelper.plugin.stage;

public enum PropertyType {
    STRING,
    LONG,
    DOUBLE
}
