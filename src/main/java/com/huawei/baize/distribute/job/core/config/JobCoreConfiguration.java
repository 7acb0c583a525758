package com.huawei.baize.distribute.job.core.config;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 功能描述 作业核心配置
 *
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
public class JobCoreConfiguration {

    private String jobName;

    /**
     * Quartz cron expression with seconds, such as "0/2 * * * * ?".
     */
    private String cron;

    private int shardingTotalCount;

    /**
     * Parameter of each item, such as "0=a,1=b".
     */
    private String shardingItemParameters;

    private String jobParameter;

    private boolean misfire;

    private String description;
}
