package com.huawei.cloudsop.odaehelper.plugin.stage;

import java.io.Serializable;

/**
 * The interface of the configuration supplied to the plugin in a pipeline.
 */
public interface IPluginContext extends Serializable {
    long serialVersionUID = -1;

    /**
     * Validate result is success.
     */
    boolean VALIDATE_SUCCESS = true;

    /**
     * Validate result is failed.
     */
    boolean VALIDATE_FAILED = false;

    /**
     * Called by service when plugin instances are instantiated. The plugin context instance must be
     * serializable.
     *
     * @param cfg A service-side object that implements the <b>IStageConfiguration</b> interface.
     */
    void initializePlugin(IStageConfiguration cfg);

    /**
     * Called by service when it's going to release plugin instances. The plugin context is
     * responsible for releasing external resources, such as databases and external services.
     */
    void close();

    /**
     * Validates the plugin. The default result of this method is VALIDATE_SUCCESS.
     *
     * @return VALIDATE_SUCCESS means successfully validated, VALIDATE_FAILED means fail.
     */
    default boolean validate() {
        // Plugins without their own check always pass. Only an override returning VALIDATE_FAILED
        // (false) marks one invalid.
        return VALIDATE_SUCCESS;
    }
}
