package com.huawei.baize.distribute.job.api.strategy;

import java.util.List;
import java.util.Map;

/**
 * 功能描述 分片策略
 *
 */
public interface ShardingStrategy {
    /**
     * <方法> 分片操作
     *
     * @param jobInstances 任务实例列表
     * @param jobName 任务名
     * @param shardingTotalCount 分片总数
     * @return Map key : JobInstance; value : items
     */
    Map<JobInstance, List<Integer>> doSharding(List<JobInstance> jobInstances, String jobName, int shardingTotalCount);
}
