package com.huawei.baize.distribute.job.core.job.simple;

import com.huawei.baize.distribute.job.core.job.ShardingContext;

/**
 * 功能描述 简单作业，实现类需要公共无参构造函数
 *
 */
public interface SimpleJob {
    /**
     * <方法> 执行一个分片项
     *
     * @param shardingContext 分片上下文
     */
    void execute(ShardingContext shardingContext);
}
