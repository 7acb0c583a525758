/*
 * Holds one simple job's settings: its core configuration, the job class name, an optional
 * sharding strategy class name and a thread pool size kept as a string. Only the three-argument
 * constructor rejects a null core configuration; the Lombok no-args and all-args constructors skip
 * that check. jobThreadPoolSize is set only by the all-args constructor.
 */
package com.huawei.baize.distribute.job.core.config.simple;

import com.huawei.baize.base.common.Conditions;
import com.huawei.baize.distribute.job.core.config.JobCoreConfiguration;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
public class SimpleJobConfiguration {


    private JobCoreConfiguration coreConfig;

    private String jobClass;

    /**
     * If handed to JobShardingStrategyFactory.createStrategy, a null or empty value selects
     * round-robin sharding.
     */
    private String jobShardingStrategyClass;

    private String jobThreadPoolSize;
    
    public SimpleJobConfiguration(final JobCoreConfiguration coreConfig, final String jobClass,
                                  final String jobShardingStrategyClass) {
        Conditions.requireArgument(coreConfig != null);
        this.coreConfig = coreConfig;
        this.jobClass = jobClass;
        this.jobShardingStrategyClass = jobShardingStrategyClass;
    }

    public JobCoreConfiguration getCoreConfig() {
        return coreConfig;
    }

    public String getJobClass() {
        return jobClass;
    }

    public String getJobShardingStrategyClass() {
        return jobShardingStrategyClass;
    }

    public String getJobThreadPoolSize() {
        return jobThreadPoolSize;
    }
}
