/*
 * Tracks which sharding items of a job are running by keeping one running catalog per item in the
 * registry, alongside the job's running flag in JobReg. registerJobBegin sets the flag and writes
 * temporary running catalogs for the items of a ShardingContexts. registerJobCompleted clears the
 * flag and removes those catalogs for the same context. isItemRunning checks every item from 0 up
 * to the configured total count.
 */
package com.huawei.baize.distribute.job.core.service;

import com.huawei.baize.distribute.job.core.config.simple.SimpleJobConfiguration;
import com.huawei.baize.distribute.job.core.data.CatalogOperate;
import com.huawei.baize.distribute.job.core.job.ShardingContexts;
import com.huawei.baize.distribute.job.core.job.reg.JobReg;
import com.huawei.baize.distribute.job.core.model.ShardingModule;
import com.huawei.baize.servicecenter.base.registry.RegistryCenterService;

import java.util.ArrayList;
import java.util.List;

public class JobExecutionService {
    private final String jobName;

    private final CatalogOperate catalogOperate;

    private final JobConfigurationService jobConfigurationService;

    public JobExecutionService(RegistryCenterService regCenter, String jobName) {
        this.jobName = jobName;
        this.catalogOperate = new CatalogOperate(regCenter, jobName);
        this.jobConfigurationService = new JobConfigurationService(regCenter, jobName);
    }

    public boolean isItemRunning() {
        return hasRunningItems(getShardingTotalItems());
    }

    /**
     * Returns 0 to shardingTotalCount - 1, for example [0, 1, 2] for a count of 3; with no config
     * or no core config the list is empty.
     */
    private List<Integer> getShardingTotalItems() {
        SimpleJobConfiguration simpleJobConfiguration = jobConfigurationService.getSimpleJobConfiguration();
        int shardingTotalCount = 0;
        if(null != simpleJobConfiguration && null != simpleJobConfiguration.getCoreConfig()){
            shardingTotalCount = simpleJobConfiguration.getCoreConfig().getShardingTotalCount();
        }
        List<Integer> shardingTotalItems = new ArrayList<>();
        for (int i = 0; i < shardingTotalCount; i++) {
            shardingTotalItems.add(i);
        }
        return shardingTotalItems;
    }

    private boolean hasRunningItems(List<Integer> items) {
        // The configuration is read again here; when it is null, no item counts as running and the
        // result is false.
        SimpleJobConfiguration simpleJobConfiguration = jobConfigurationService.getSimpleJobConfiguration();
        if (null != simpleJobConfiguration) {
            for (Integer each : items) {
                if(catalogOperate.existCatalog(ShardingModule.getShardRootSRunning(each))){
                    return true;
                }
            }
        }
        return false;
    }

    public void registerJobBegin(final ShardingContexts shardingContexts) {
        JobReg.getInstance().setJobRunning(jobName,true);
        for (int each : shardingContexts.getShardingItemParameters().keySet()) {
            // Each catalog is temporary with empty data, and only the item keys of the context's
            // parameter map are used.
            catalogOperate.setTempCatalogData(ShardingModule.getRunningModule(each),"");
        }
    }

    public void registerJobCompleted(final ShardingContexts shardingContexts) {
        JobReg.getInstance().setJobRunning(jobName,false);
        for (int each : shardingContexts.getShardingItemParameters().keySet()) {
            catalogOperate.removeCatalog(ShardingModule.getRunningModule(each));
        }
    }

    /**
     * Removes the running catalogs of the given items without touching the JobReg running flag,
     * unlike registerJobCompleted.
     */
    public void clearRunningInfo(final List<Integer> shardingItems) {
        for (int each : shardingItems) {
            catalogOperate.removeCatalog(ShardingModule.getRunningModule(each));
        }
    }
}
