/*
 * Narrows a ShardingContexts to a single item by copying its job-wide fields and looking up that
 * item's parameter.
 */
package com.huawei.baize.distribute.job.core.job;

import lombok.Getter;

/**
 * 功能描述 单个分片项的上下文
 *
 */
@Getter
public final class ShardingContext {

    private final String jobName;

    private final int shardingTotalCount;

    private final String jobParameter;

    private final int shardingItem;

    private final String shardingParameter;

    public ShardingContext(final ShardingContexts shardingContexts, final int shardingItem) {
        this.jobName = shardingContexts.getJobName();
        this.shardingTotalCount = shardingContexts.getShardingTotalCount();
        this.jobParameter = shardingContexts.getJobParameter();
        this.shardingItem = shardingItem;
        // Null when the item has no entry or a null parameter, for example item 2 with map {0=a,
        // 1=b}.
        this.shardingParameter = shardingContexts.getShardingItemParameters().get(shardingItem);
    }
}
