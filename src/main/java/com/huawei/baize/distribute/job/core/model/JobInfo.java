/*
 * Mutable bean holding a job's configuration values with its server and instance counts; Lombok
 * generates the getters, setters and no-arg constructor, so callers fill it field by field.
 */
package com.huawei.baize.distribute.job.core.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 功能描述 作业信息：配置以及服务器和实例数
 *
 */
@Getter
@Setter
@NoArgsConstructor
public class JobInfo {

    private String jobName;

    private String cron;

    private int shardingTotalCount;

    private String shardingItemParameters;

    private String jobParameter;

    private boolean misfire;

    private String description;

    private String jobClass;

    private String jobShardingStrategyClass;

    private int serverCount;

    private int instanceCount;
}
