package com.huawei.baize.framework.base;

/**
 * Configuration and initialization of the service container.
 */
public interface BaizeServiceInitialization {
    /**
     * This must run before init, or processAfterConstruction will not receive this configuration.
     */
    void configure(BaizeServiceConfig baizeServiceConfig);

    void init();
}
