/*
 * Plugin scope values; the Plugin annotation defaults to APPLICATION.
 */
package com.huawei.cloudsop.odaehelper.plugin.stage;

/**
 * Plugin scope.
 */
public enum PluginScope {
    SYSTEM,
    APPLICATION
}
