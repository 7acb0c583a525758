/*
 * Runs a periodic check, as a Guava AbstractScheduledService, that makes a job's leader instance
 * request resharding. Each tick first gates on a ten-minute interval, then on leadership through
 * judgeLeaderByCycle, which may itself run an election. Only the leader creates the resharding
 * catalog, and only when no resharding is already pending and shardingService reports an offline
 * sharding item.
 */
package com.huawei.baize.distribute.job.core.service;

import com.google.common.util.concurrent.AbstractScheduledService;
import com.huawei.baize.servicecenter.base.registry.RegistryCenterService;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobReconcileService extends AbstractScheduledService {
    private static final Logger log = LoggerFactory.getLogger(JobReconcileService.class);

    /**
     * Reconcile interval minutes.
     */
    private static final int RECONCILE_INTERVAL_MINUTES = 10;
    private static final int MIN_UNIT = 60;
    private static final int MS_UNIT = 1000;

    /**
     * Set at construction, so the first reconcile happens about ten minutes after the service is
     * created, not on the first tick.
     */
    private long lastReconcileTime = System.currentTimeMillis();

    private final JobShardingService shardingService;

    private final JobLeaderService leaderService;

    public JobReconcileService(RegistryCenterService regCenter, String jobName) {
        this.shardingService = new JobShardingService(regCenter,jobName);
        this.leaderService = new JobLeaderService(regCenter,jobName);
    }


    @Override
    protected void runOneIteration() {
        // 10 * 60 * 1000 = 600000 ms. With one-minute ticks, a reconcile runs about every ten
        // minutes. A runtime error is logged and the next tick runs as usual, since a throw here
        // would stop the scheduled service for good.
        try {
            if (System.currentTimeMillis() - lastReconcileTime >= RECONCILE_INTERVAL_MINUTES * MIN_UNIT * MS_UNIT) {
                lastReconcileTime = System.currentTimeMillis();
                if (leaderService.judgeLeaderByCycle()) {
                    if (!shardingService.isReshardingNeeded() && shardingService.isShardingItemOffline()) {
                        log.warn("Job status node has inconsistent value,start reconciling...");
                        shardingService.createReshardingCatalog();
                    }
                }
            }
        } catch (RuntimeException e) {
            log.error("Job reconcile failed, try again on the next cycle.", e);
        }
    }

    @Override
    protected Scheduler scheduler() {
        // Initial delay 0, then one minute from the end of one run to the start of the next.
        return Scheduler.newFixedDelaySchedule(0, 1, TimeUnit.MINUTES);
    }

}
