/*
 * Bundles the per-job registry services behind the calls a scheduler makes over a job's lifetime.
 * Every service is built from the same registry center and job name. registerStartUpInfo runs in a
 * fixed order: start all listeners, elect a leader, persist this server with its enabled flag,
 * persist the instance, create the resharding catalog, then start reconciliation if it is not
 * already running. shutdownInstance gives up leadership only when this instance holds it, stops
 * reconciliation, and has the JobReg singleton shut down the job by name.
 */
package com.huawei.baize.distribute.job.process.facade;

import com.huawei.baize.distribute.job.core.config.simple.SimpleJobConfiguration;
import com.huawei.baize.distribute.job.core.job.reg.JobReg;
import com.huawei.baize.distribute.job.core.manager.ListenerManager;
import com.huawei.baize.distribute.job.core.service.JobConfigurationService;
import com.huawei.baize.distribute.job.core.service.JobInstanceService;
import com.huawei.baize.distribute.job.core.service.JobLeaderService;
import com.huawei.baize.distribute.job.core.service.JobReconcileService;
import com.huawei.baize.distribute.job.core.service.JobServerService;
import com.huawei.baize.distribute.job.core.service.JobShardingService;
import com.huawei.baize.distribute.job.exception.BaizeJobException;
import com.huawei.baize.servicecenter.base.registry.RegistryCenterService;

/**
 * å·¥ä½œé—¨é¢ç±», ä¸ºè°ƒåº¦å™¨æä¾›å†…éƒ¨æœåŠ¡çš„é—¨é¢ç±»ã€‚<br/>
 * ä½œä¸šè°ƒåº¦æ–‡èŒä¸ºå¯åŠ¨ï¼Œåœæ­¢ï¼Œæ›´æ–°ä½œä¸šé…ç½®æä¾›é—¨é¢æ¥å£ã€‚<br/>
 */
public class SchedulerFacade {

    /**
     * ä½œä¸šåç§°
     */
    private final String jobName;

    /**
     * ä½œä¸šé…ç½®æœåŠ¡
     */
    private final JobConfigurationService configService;

    /**
     * ä½œä¸šé¢†è¢–æœåŠ¡
     */
    private final JobLeaderService leaderService;

    /**
     * å·¥ä½œé‡å¤ç‰¹å¾æœåŠ¡
     */
    private final JobServerService serverService;

    /**
     * è¿è¡ŒæœåŠ¡å®ä¾‹æœåŠ¡
     */
    private final JobInstanceService instanceService;

    /**
     * ä½œä¸šåˆ†ç‰‡æœåŠ¡
     */
    private final JobShardingService shardingService;

    /**
     * å·¥ä½œé‡æ–°åè°ƒæœåŠ¡
     */
    private final JobReconcileService reconcileService;

    /**
     * ç›‘å¬ç®¡ç†ç±»
     */
    private final ListenerManager listenerManager;


    /**
     * æ„é€ å‡½æ•°ã€‚
     *
     * @param regCenter æ³¨å†Œä¸­å¿ƒæœåŠ¡
     * @param jobName   ä»»åŠ¡åç§°
     */
    public SchedulerFacade(final RegistryCenterService regCenter, final String jobName) {
        // The job name is kept only for the JobReg shutdown call; the services below keep their
        // own copies.
        this.jobName = jobName;
        // Each service receives the same regCenter and jobName, so all of them read and write the
        // data of this one job.
        configService = new JobConfigurationService(regCenter, jobName);
        leaderService = new JobLeaderService(regCenter, jobName);
        serverService = new JobServerService(regCenter, jobName);
        instanceService = new JobInstanceService(regCenter, jobName);
        shardingService = new JobShardingService(regCenter, jobName);
        reconcileService = new JobReconcileService(regCenter, jobName);
        listenerManager = new ListenerManager(regCenter, jobName);
    }


    /**
     * æ›´æ–°ç®€å•ä½œä¸šé…ç½®
     *
     * @param jobConfig ç®€å•ä½œä¸šæ¶ˆæ¯
     * @return ç®€å•ä½œä¸šæ¶ˆæ¯
     * @throws BaizeJobException æ›´æ–°æˆ–æŒä¹…åŒ–æ•°æ®å¤±è´¥
     */
    public SimpleJobConfiguration updateJobConfiguration(final SimpleJobConfiguration jobConfig)
            throws BaizeJobException {
        // Writes the configuration and then reads it straight back, so the caller gets what the
        // registry holds after the write rather than the argument it passed.
        configService.persist(jobConfig);
        return configService.getSimpleJobConfigurationDirectly();
    }


    /**
     * Register startup information.
     *
     * <p>Start all listeners.
     * Persist information: Server info.
     * Persist instance info.
     * Leader Election.
     * Reconcile.
     * </p>
     *
     * @param enabled whether the server is persisted as enabled
     */
    public void registerStartUpInfo(final boolean enabled) {
        // å¯åŠ¨ç›‘å¬ç®¡ç†ç±»
        listenerManager.startAllListeners();
        // é€‰ä¸¾ä¸€å
        leaderService.elect();
        // æŒä¹…åŒ–å·¥ä½œä¿¡æ¯
        serverService.persist(enabled);
        // æŒä¹…åŒ–ä½œä¸šå®ä¾‹
        instanceService.persist();
        // åˆ›å»ºåˆ†ç‰‡ç›®å½•
        shardingService.createReshardingCatalog();
        // The running check means that calling startup registration again does not start
        // reconciliation a second time.
        if (!reconcileService.isRunning()) {
            reconcileService.startAsync();
        }
    }


    /**
     * åœæ­¢å®ä¾‹ã€‚
     * è´Ÿè´£åˆ¤æ–­æ˜¯å¦æ˜¯å½“å‰Leaderï¼Œè‹¥æ˜¯ï¼Œå°±éœ€ç§»é™¤ Leader Server
     *
     * @throws BaizeJobException åˆ é™¤ Leader å½“å‰æœåŠ¡çš„æ•°æ®å¤±è´¥
     */
    public void shutdownInstance() throws BaizeJobException {
        // Only the current leader removes the leader entry; a non-leader leaves it for whichever
        // instance holds it.
        if (leaderService.judgeLeader()) {
            // ç§»é™¤ LEADER ä¿¡æ¯
            leaderService.removeLeader();
        }

        // Stops reconciliation only if it is running; the job is then shut down in JobReg in
        // either case.
        if (reconcileService.isRunning()) {
            reconcileService.stopAsync();
        }
        // ç§»é™¤ç›‘å¬æœåŠ¡
        JobReg.getInstance().shutdown(jobName);

    }
}
