/*
 * Builds the ShardingContexts handed to a job run from the stored job configuration and the
 * sharding items this instance owns. The configuration comes from JobConfigurationService. When it
 * or its core config is null, the context falls back to an empty job name, a total count of 0 and
 * null parameters.
 */
package com.huawei.baize.distribute.job.core.service;

import com.huawei.baize.distribute.job.core.config.simple.SimpleJobConfiguration;
import com.huawei.baize.distribute.job.core.job.ShardingContexts;
import com.huawei.baize.distribute.job.core.job.sharding.ShardingItemParameters;
import com.huawei.baize.servicecenter.base.registry.RegistryCenterService;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JobExecutionContextService {


    private final JobConfigurationService configService;

    public JobExecutionContextService(RegistryCenterService regCenter, String jobName) {
        this.configService = new JobConfigurationService(regCenter,jobName);
    }

    public ShardingContexts getJobShardingContext(final List<Integer> shardingItems) {
        final SimpleJobConfiguration config = configService.getSimpleJobConfiguration();
        String jobName = "";
        int shardingTotalCount = 0;
        String jobParameter = null;
        String shardingItemParameters = null;
        if (null != config && null != config.getCoreConfig()) {
            jobName = config.getCoreConfig().getJobName();
            shardingTotalCount = config.getCoreConfig().getShardingTotalCount();
            jobParameter = config.getCoreConfig().getJobParameter();
            shardingItemParameters = config.getCoreConfig().getShardingItemParameters();
        }

        // With no items the result gets an empty parameter map, and the sharding item parameter
        // string is never parsed.
        if (shardingItems.isEmpty()) {
            return new ShardingContexts(jobName, shardingTotalCount, jobParameter, Collections.emptyMap());
        }
        Map<Integer, String> shardingItemParameterMap = new ShardingItemParameters(shardingItemParameters).getMap();
        return new ShardingContexts(jobName, shardingTotalCount, jobParameter, getParameterMapByShardingItems(shardingItems,shardingItemParameterMap));
    }

    private Map<Integer, String> getParameterMapByShardingItems(List<Integer> shardingItems, Map<Integer, String> shardingItemParameterMap) {
        // Each owned item maps to its parameter, or to null when the parsed map has no entry for
        // it; for example, items [0, 2] with parameters {0=a, 1=b} give {0=a, 2=null}.
        Map<Integer, String> result = new HashMap<>(shardingItemParameterMap.size(), 1);
        for (int each : shardingItems) {
            result.put(each, shardingItemParameterMap.get(each));
        }
        return result;
    }
}
