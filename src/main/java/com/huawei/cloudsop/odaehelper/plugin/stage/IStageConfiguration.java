package com.huawei.cloudsop.odaehelper.plugin.stage;

import java.io.Serializable;
import java.util.Map;

/**
 * 由服务侧实现 IStageConfiguration 接口的对象.
 */
public interface IStageConfiguration extends Serializable {
    /**
     * Get the current stage name.
     *
     * @return stage name.
     */
    String getStageName();

    /**
     * @return Plugin stage name.
     */
    String getPluginName();

    /**
     * @return Plugin stage type.
     */
    StageType getStageType();

    /**
     * @return Stage engine type.
     */
    EngineType getEngineType();

    /**
     * Get the plugin version.
     *
     * @return Plugin stage version.
     */
    String getVersion();

    /**
     * @return Plugin scope
     * @see PluginScope
     */
    PluginScope getScope();

    /**
     * @return plugin outputs
     * @see StageOutput
     */
    StageOutput[] getOutputs();

    /**
     * Get the user defined properties of this plugin stage.
     *
     * @return Stage properties
     */
    Map<String, String> getProperties();
}
