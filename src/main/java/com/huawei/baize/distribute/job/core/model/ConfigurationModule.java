/*
 * Holds the relative name of a job's configuration catalog and tests whether a given catalog
 * equals that job's configuration catalog as built by CatalogInfo.
 */
package com.huawei.baize.distribute.job.core.model;

import com.huawei.baize.distribute.job.core.data.CatalogInfo;

public final class ConfigurationModule{
    public static final String ROOT = "config";

    private final CatalogInfo catalogInfo;

    public ConfigurationModule(String jobName) {
        this.catalogInfo = new CatalogInfo(jobName);
    }

    public boolean existConfigRoot(String catalog) {
        return catalogInfo.getConfigurationCatalog().equals(catalog);
    }

}
