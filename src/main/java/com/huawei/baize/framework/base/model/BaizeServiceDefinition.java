/*
 * Per-service record kept by the container: the name from baizeService.properties, the settings
 * attached by configure, and the instance once it is built. The container checks for a stored
 * instance to decide whether a service still has to be built.
 */
package com.huawei.baize.framework.base.model;

import com.huawei.baize.framework.base.BaizeService;

import java.nio.file.Path;
import java.util.Properties;

/**
 * Definition of a registered baize service.
 */
public class BaizeServiceDefinition {
    private String name;

    /**
     * Null until the container finishes building the service.
     */
    private BaizeService service;

    private Path configurationPath;

    /**
     * Null when no settings were given, which selects the no-argument processAfterConstruction.
     */
    private Properties configuration;

    public String getName() {
        return name;
    }

    public BaizeService getService() {
        return service;
    }

    public Path getConfigurationPath() {
        return configurationPath;
    }

    public Properties getConfiguration() {
        return configuration;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setService(BaizeService service) {
        this.service = service;
    }

    public void setConfigurationPath(Path configurationPath) {
        this.configurationPath = configurationPath;
    }

    public void setConfiguration(Properties configuration) {
        this.configuration = configuration;
    }
}
