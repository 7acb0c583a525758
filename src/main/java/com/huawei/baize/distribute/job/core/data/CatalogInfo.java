/*
 * Builds the registry paths of one job from its name, all rooted at "/jobName". The no-argument
 * getters add a fixed subfolder, and the overloads append more segments to those. Locale.ROOT
 * keeps the formatting independent of the default locale. For jobName "demo",
 * getServerCatalog("host1") gives "/demo/servers/host1" and getShardingCatalog("3", "instance")
 * gives "/demo/sharding/3/instance".
 */
package com.huawei.baize.distribute.job.core.data;

import java.util.Locale;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

/**
 * 描述信息：目录结构描述类
 *
 */
@AllArgsConstructor(access = AccessLevel.PUBLIC)
public final class CatalogInfo {

    /**
     * Only this pattern starts with a slash. The simple patterns take an already absolute path as
     * their first argument, so adding one there would double it.
     */
    private static final String TWO_PATTERN = "/%s/%s";
    
    private static final String TWO_SIMPLE_PATTERN = "%s/%s";

    private static final String THREE_SIMPLE_PATTERN = "%s/%s/%s";

    /**
     * Always the first path segment; a null name formats as "/null/...".
     */
    private final String jobName;



    /**
     * moduleName may itself hold several segments, as the "leader/election/instance" value in
     * getLeaderInstanceCatalog shows.
     */
    public String getAbsoluteCatalog(final String moduleName) {
        return String.format(Locale.ROOT, TWO_PATTERN, jobName, moduleName);
    }
    
    public String getConfigurationCatalog() {
        return String.format(Locale.ROOT, TWO_PATTERN, jobName, "config");
    }
    
    public String getLeaderInstanceCatalog() {
        return String.format(Locale.ROOT, TWO_PATTERN, jobName, "leader/election/instance");
    }
    
    public String getServerCatalog() {
        return String.format(Locale.ROOT, TWO_PATTERN, jobName, "servers");
    }

    public String getServerCatalog(final String serverIp) {
        return String.format(Locale.ROOT, TWO_SIMPLE_PATTERN, getServerCatalog(), serverIp);
    }

    public String getInstanceCatalog() {
        return String.format(Locale.ROOT, TWO_PATTERN, jobName, "instances");
    }

    public String getInstanceCatalog(final String instanceId) {
        return String.format(Locale.ROOT, TWO_SIMPLE_PATTERN, getInstanceCatalog(), instanceId);
    }

    public String getShardingCatalog() {
        return String.format(Locale.ROOT, TWO_PATTERN, jobName, "sharding");
    }

    public String getShardingCatalog(final String sequence, final String subCatalogName) {
        return String.format(Locale.ROOT, THREE_SIMPLE_PATTERN, getShardingCatalog(), sequence, subCatalogName);
    }
    
}
