/*
 * Turns a configured class name into a ShardingStrategy by reflection, and falls back to
 * round-robin sharding when the name is null or empty. A reflection failure is rethrown as
 * BaizeRuntimeException, so a bad configuration stops the caller instead of yielding a null
 * strategy.
 */
package com.huawei.baize.distribute.job.api.strategy;

import com.huawei.baize.base.exception.BaizeRuntimeException;
import com.huawei.baize.distribute.job.api.strategy.impl.SimpleRoundRobinShardingStrategy;

/**
 * 功能描述 任务分片策略工厂
 *
 */
public final class JobShardingStrategyFactory {

    private JobShardingStrategyFactory() {
    }

    /**
     * <方法> 根据任务配置创建分片策略器
     *
     * @param strategyClassFullName 分片策略全类名
     * @return ShardingStrategy
     */
    public static ShardingStrategy createStrategy(String strategyClassFullName){
        ShardingStrategy shardingStrategy = null;
        if (null != strategyClassFullName && !strategyClassFullName.isEmpty()) {
            try {
                Class<?> strategyClass = Class.forName(strategyClassFullName);
                // The class needs an accessible no-argument constructor. A class that is not a
                // ShardingStrategy fails here with ClassCastException, which the catch below does
                // not wrap.
                shardingStrategy =  (ShardingStrategy) strategyClass.newInstance();
            } catch (IllegalAccessException | InstantiationException | ClassNotFoundException e) {
                throw new BaizeRuntimeException("Error occurs in job sharding strategy configuration，Please check the log for more information", e);
            }
        } else {
            shardingStrategy = new SimpleRoundRobinShardingStrategy();
        }
        return shardingStrategy;
    }
}
