/*
 * Deals item numbers 0 to total-1 to the instances in rounds, one item per instance per round, in
 * list order. Instance k of n therefore gets k, k+n, k+2n and so on, and the LinkedHashMap keeps
 * the list order. Equal instances in the list share one key and one list.
 */
package com.huawei.baize.distribute.job.api.strategy.impl;

import com.huawei.baize.distribute.job.api.strategy.JobInstance;
import com.huawei.baize.distribute.job.api.strategy.ShardingStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述 简单的循环分片
 *
 */
public final class SimpleRoundRobinShardingStrategy implements ShardingStrategy {

    /**
     * 根据任务实例列表、任务和分片数 完成对任务的分片
     * @param jobInstances 任务实例列表
     * @param jobName 任务名
     * @param shardingTotalCount 分片总数
     * @return 每个任务实例分到的分片项
     */
    @Override
    public Map<JobInstance, List<Integer>> doSharding(final List<JobInstance> jobInstances, String jobName, final int shardingTotalCount) {
        // Returning here also avoids dividing by a list size of zero below.
        if (jobInstances.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<JobInstance, List<Integer>> result = new LinkedHashMap<>(shardingTotalCount, 1);
        int itemMod = shardingTotalCount % jobInstances.size();
        int itemsPerInstanceApprox = shardingTotalCount / jobInstances.size();
        // Rounds = ceil(total/n). For total 5 and n 2: mod 1, approx 2, so 3 rounds, giving
        // A=[0,2,4] and B=[1,3]. A total of 0 gives 0 rounds and an empty map.
        int itemsPerInstance = itemMod == 0 ? itemsPerInstanceApprox : itemsPerInstanceApprox + 1;
        int totalCount = 0;
        for(int i = 0 ; i < itemsPerInstance; i++) {
            for(JobInstance jobInstance : jobInstances) {
                List<Integer> itemsPersharding = result.get(jobInstance) == null ? new ArrayList<Integer>() : result.get(jobInstance);
                // Skips numbers past the end in the last partial round, yet still puts the
                // instance in the map. For total 1 and n 3 the result is A=[0], B=[] and C=[].
                if (totalCount < shardingTotalCount) {
                    itemsPersharding.add(totalCount);
                }
                result.put(jobInstance, itemsPersharding);
                totalCount++;
            }
        }
        return result;
    }
}
