package com.huawei.baize.distribute.job.core.job;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 功能描述 一次执行中本实例所有分片项的上下文
 *
 */
@Getter
@AllArgsConstructor
public final class ShardingContexts {

    private final String jobName;

    private final int shardingTotalCount;

    private final String jobParameter;

    /**
     * The items this instance runs, each with its parameter (null when it has none).
     */
    private final Map<Integer, String> shardingItemParameters;
}
