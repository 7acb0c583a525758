/*
 * Splits a job's sharding items among the live instances through nodes kept in a registry center,
 * and reports which items an instance holds. doSharding returns unless the
 * "leader/sharding/necessary" flag exists and some instance is available. A non-leader then waits
 * while that flag or "leader/sharding/processing" exists. The leader waits for running items,
 * marks processing, resets the per-item nodes and persists a strategy's assignment. The read
 * methods look up the instance id stored for each item index from 0 up to the configured total.
 */
package com.huawei.baize.distribute.job.core.service;

import com.huawei.baize.distribute.job.api.strategy.JobInstance;
import com.huawei.baize.distribute.job.api.strategy.JobShardingStrategyFactory;
import com.huawei.baize.distribute.job.api.strategy.ShardingStrategy;
import com.huawei.baize.distribute.job.core.config.simple.SimpleJobConfiguration;
import com.huawei.baize.distribute.job.core.data.CatalogOperate;
import com.huawei.baize.distribute.job.core.job.reg.JobReg;
import com.huawei.baize.distribute.job.core.model.ShardingModule;
import com.huawei.baize.distribute.job.util.WaitUtils;
import com.huawei.baize.servicecenter.base.registry.RegistryCenterService;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sharding service.
 */
public class JobShardingService {
    private static final Logger log = LoggerFactory.getLogger(JobShardingService.class);
    private final String jobName;
    private final CatalogOperate catalogOperate;
    private final JobServerService jobServerService;
    private final JobInstanceService jobInstanceService;
    private final JobLeaderService jobLeaderService;
    private final JobConfigurationService jobConfigurationService;
    private final JobExecutionService jobExecutionService;

    /**
     * Every helper is built over the same registry and job name, so all of them read and write
     * nodes of this one job.
     */
    public JobShardingService(RegistryCenterService coordinatorRegistryCenter, String jobName) {
        this.jobName = jobName;
        catalogOperate = new CatalogOperate(coordinatorRegistryCenter, jobName);
        jobServerService = new JobServerService(coordinatorRegistryCenter, jobName);
        jobInstanceService = new JobInstanceService(coordinatorRegistryCenter, jobName);
        jobLeaderService = new JobLeaderService(coordinatorRegistryCenter, jobName);
        jobConfigurationService = new JobConfigurationService(coordinatorRegistryCenter, jobName);
        jobExecutionService = new JobExecutionService(coordinatorRegistryCenter, jobName);
    }

    /**
     * Shard all job.
     */
    public void doSharding() {
        // Fetched before the checks so the leader shards over the same list it tested for
        // emptiness.
        List<JobInstance> availableJobInstances = jobInstanceService.getAvailableJobInstances();
        
        if (!isReshardingNeeded() || availableJobInstances.isEmpty()) {
            return;
        }
        
        // A non-leader does no sharding itself: it blocks in completeSharding and then returns
        // without touching any item node.
        if (!jobLeaderService.judgeLeaderByCycle()) {
            completeSharding();
            return;
        }
        
        // The leader first waits until no item reports running, so items are not reassigned under
        // an execution in progress.
        completeOtherJobSharding();
        
        SimpleJobConfiguration simpleJobConfiguration = jobConfigurationService.getSimpleJobConfigurationDirectly();
        
        // With no configuration or core config the total stays 0, so removeShardingCatalog creates
        // nothing and deletes every existing "sharding/i" child.
        int shardingTotalCount = 0;
        String jobShardingStrategyClass = null;
        if (null != simpleJobConfiguration && null != simpleJobConfiguration.getCoreConfig()) {
            shardingTotalCount = simpleJobConfiguration.getCoreConfig().getShardingTotalCount();
            jobShardingStrategyClass = simpleJobConfiguration.getJobShardingStrategyClass();
        }
        log.debug("Job '{}' sharding begin.", jobName);
        // Created before any item node changes, so non-leaders spinning in completeSharding keep
        // waiting while the nodes are rebuilt.
        catalogOperate.setTempCatalogData("leader/sharding/processing", "");
        
        removeShardingCatalog(shardingTotalCount);
        
        ShardingStrategy shardingStrategy = JobShardingStrategyFactory.createStrategy(jobShardingStrategyClass);
        
        // The strategy maps each instance to its item indexes, and the whole map goes to
        // persistShardingInfoInTransaction in a single call.
        Map<JobInstance, List<Integer>> shardingResults =
            shardingStrategy.doSharding(availableJobInstances, jobName, shardingTotalCount);
        catalogOperate.persistShardingInfoInTransaction(shardingResults);
        
        log.debug("Job '{}' sharding complete.", jobName);
    }
    
    private void completeSharding() {
        // The loop ends either when this instance becomes leader or when both flag nodes are gone,
        // polling every 100 ms with no time limit.
        while (!jobLeaderService.judgeLeaderByCycle()
            && (catalogOperate.existCatalog("leader/sharding/necessary")
            || catalogOperate.existCatalog("leader/sharding/processing"))) {
            log.debug("Job '{}' sleep short time until sharding completed.", jobName);
            WaitUtils.sleep100Millis();
        }
    }
    
    private void completeOtherJobSharding() {
        // Polls every 100 ms with no time limit until isItemRunning returns false.
        while (jobExecutionService.isItemRunning()) {
            log.debug("Job '{}' sleep short time until other job completed.", jobName);
            WaitUtils.sleep100Millis();
        }
    }
    
    /**
     * Clears the per-item node and recreates "sharding/i" for each index below the total, then
     * deletes surplus "sharding/i" nodes beyond it. For example, a total of 2 with four children
     * under "sharding" removes "sharding/2" and "sharding/3", while a total of 4 with two children
     * removes nothing.
     */
    private void removeShardingCatalog(final int jobShardingTotalCount) {
        for (int i = 0; i < jobShardingTotalCount; i++) {
            catalogOperate.removeCatalog(ShardingModule.getShardRootSInstance(i));
            catalogOperate.createCatalog("sharding/" + i);
        }
        int actualJobShardingCount = catalogOperate.getChildrenCatalogData("sharding").size();
        if (actualJobShardingCount > jobShardingTotalCount) {
            for (int i = jobShardingTotalCount; i < actualJobShardingCount; i++) {
                catalogOperate.removeCatalog("sharding/" + i);
            }
        }
    }
    
    /**
     * create the leader/sharding/necessary catalog.
     */
    public void createReshardingCatalog() {
        // Setting this flag is what makes the next doSharding call reassign items.
        catalogOperate.createCatalog("leader/sharding/necessary");
    }
    
    /**
     * judge whether the leader/sharding/necessary catalog exists.
     *
     * @return boolean
     */
    public boolean isReshardingNeeded() {
        return catalogOperate.existCatalog("leader/sharding/necessary");
    }
    
    /**
     * Get the array of job sharding items for the current service instance.
     *
     * @param instanceId instanceId
     * @return List sharding item
     */
    public List<Integer> getShardingItems(final String instanceId) {
        // Items are returned only if the server at the instance's ip is available; otherwise the
        // immutable empty list comes back.
        JobInstance instance = new JobInstance(instanceId);
        if (!jobServerService.judgeAvailableServer(instance.getIp())) {
            return Collections.emptyList();
        }
        List<Integer> shardingItems = new LinkedList<Integer>();
        SimpleJobConfiguration simpleJobConfiguration = jobConfigurationService.getSimpleJobConfiguration();
        int shardingTotalCount = 0;
        if (null != simpleJobConfiguration && null != simpleJobConfiguration.getCoreConfig()) {
            shardingTotalCount = simpleJobConfiguration.getCoreConfig().getShardingTotalCount();
        }
        // With a total of 3 and the item nodes of 0 and 2 holding this instance id, the result is
        // [0, 2]. A total of 0 gives an empty list.
        for (int i = 0; i < shardingTotalCount; i++) {
            if (instance.getInstanceId().equals(catalogOperate
                .getCatalogData(ShardingModule.getShardRootSInstance(i)))) {
                shardingItems.add(i);
            }
        }
        return shardingItems;
    }
    
    /**
     * Get the sharding item that is running on the current machine.
     *
     * @return List<Integer> list
     */
    public List<Integer> getShardingItemsOnRunningServer() {
        // Uses the instance registered for this job in JobReg; a shut-down job or an unavailable
        // server yields an empty list.
        if (!(JobReg.getInstance().judgeShutDown(jobName))
            && jobServerService.judgeAvailableServer(JobReg.getInstance().getJobInstance(jobName).getIp())) {
            return getShardingItems(JobReg.getInstance().getJobInstance(jobName).getInstanceId());
        }
        return Collections.emptyList();
    }
    
    /**
     * judge whether the shared segment is offline.
     */
    public boolean isShardingItemOffline() {
        // Children of "instances" are node names, compared below with the instance id stored in
        // each item node.
        List<String> onlineInstances = catalogOperate.getChildrenCatalogData("instances");
        SimpleJobConfiguration simpleJobConfiguration = jobConfigurationService.getSimpleJobConfiguration();
        int shardingTotalCount = 0;
        if (null != simpleJobConfiguration && null != simpleJobConfiguration.getCoreConfig()) {
            shardingTotalCount = simpleJobConfiguration.getCoreConfig().getShardingTotalCount();
        }
        // Returns true at the first item whose stored holder is not among the online instances; a
        // total of 0 returns false.
        for (int i = 0; i < shardingTotalCount; i++) {
            if (!onlineInstances.contains(catalogOperate.getCatalogData(ShardingModule.getShardRootSInstance(i)))) {
                return true;
            }
        }
        return false;
    }
}
