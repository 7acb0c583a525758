/*
 * Gives JobExecutor its access to the registry for each run. All three services are built on the
 * same registry center and job name. Each getShardingContexts call runs sharding first, then reads
 * the items assigned to the running server and wraps them in contexts. The begin and completed
 * calls pass straight through to the execution service.
 */
package com.huawei.baize.distribute.job.process.facade;

import com.huawei.baize.distribute.job.core.job.ShardingContexts;
import com.huawei.baize.distribute.job.core.service.JobExecutionContextService;
import com.huawei.baize.distribute.job.core.service.JobExecutionService;
import com.huawei.baize.distribute.job.core.service.JobShardingService;
import com.huawei.baize.servicecenter.base.registry.RegistryCenterService;

import java.util.List;

/**
 * ç®€å•ä½œä¸šé—¨é¢ç±».
 * Controller å±‚é¢ä¸ºæœåŠ¡ Scheduler ä½¿ç”¨, Job å±‚é¢ä¸ºæœåŠ¡JobExecutorä½¿ç”¨
 *
 */
public final class SimpleJobFacade {

    /**
     * åˆ†ç‰‡æœåŠ¡
     */
    private final JobShardingService shardingService;

    /**
     * ä½œä¸šæ‰§è¡Œä¸Šä¸‹æ–‡æœåŠ¡
     */
    private final JobExecutionContextService executionContextService;

    /**
     * ä½œä¸šæ‰§è¡ŒæœåŠ¡
     */
    private final JobExecutionService executionService;

    /**
     * æ„é€ å‡½æ•°
     *
     * @param regCenter æ³¨å†Œä¸­å¿ƒæœåŠ¡
     * @param jobName   ä»»åŠ¡åç§°
     */
    public SimpleJobFacade(final RegistryCenterService regCenter, final String jobName) {
        // Builds the sharding, execution-context and execution services for one job; none of them
        // is shared with a SchedulerFacade built for the same job.
        shardingService = new JobShardingService(regCenter, jobName);
        executionContextService = new JobExecutionContextService(regCenter, jobName);
        executionService = new JobExecutionService(regCenter, jobName);
    }


    /**
     * æ³¨å†Œä½œä¸šæ‰§è¡Œäº‹å‰é¢„å¤„ç†
     *
     * @param shardingContexts ç‰‡æ®µä¸Šä¸‹æ–‡
     */
    public void registerJobBegin(final ShardingContexts shardingContexts) {
        // Takes the same contexts that getShardingContexts returned for this run, and
        // registerJobCompleted is later given that same object.
        executionService.registerJobBegin(shardingContexts);
    }

    /**
     * æ³¨å†Œä½œä¸šæ‰§è¡Œå®Œæˆåå¤„ç†
     *
     * @param shardingContexts ç‰‡æ®µä¸Šä¸‹æ–‡
     */
    public void registerJobCompleted(final ShardingContexts shardingContexts) {
        executionService.registerJobCompleted(shardingContexts);
    }

    /**
     * è·å–ç‰‡æ®µä¸Šä¸‹æ–‡
     *
     * @return ç‰‡æ®µä¸Šä¸‹æ–‡
     */
    public ShardingContexts getShardingContexts() {
        // è®¡ç®—è¿è¡Œæ—¶çš„ç‰‡æ®µä¿¡æ¯
        shardingService.doSharding();
        // è·å–è¿è¡Œæ—¶è¯¥SERVER(IP)éœ€è¦çš„ç‰‡æ®µä¿¡æ¯åˆ—è¡¨
        List<Integer> shardingItems = shardingService.getShardingItemsOnRunningServer();
        // å°è£…è¿è¡Œæ‰€éœ€çš„ä¸Šä¸‹æ–‡çš„æšä¸¾åˆ—è¡¨
        return executionContextService.getJobShardingContext(shardingItems);
    }
}
