/*
 * Turns registry-center events for one job into scheduling and resharding actions. The constructor
 * binds the path modules and services to the same registry and job name. startAllListeners hands
 * two method references to CatalogOperate: dataChanged receives node events and stateChanged
 * receives connection events. dataChanged sorts a path by testing the config, leader, instance and
 * server roots in that order, and the first match wins. The shared JobReg singleton supplies the
 * job's shutdown state, its controller and the last known sharding count.
 */
package com.huawei.baize.distribute.job.core.manager;

import com.huawei.baize.distribute.job.core.config.simple.SimpleJobConfiguration;
import com.huawei.baize.distribute.job.core.data.CatalogOperate;
import com.huawei.baize.distribute.job.core.job.reg.JobReg;
import com.huawei.baize.distribute.job.core.model.ConfigurationModule;
import com.huawei.baize.distribute.job.core.model.InstanceModule;
import com.huawei.baize.distribute.job.core.model.LeaderModule;
import com.huawei.baize.distribute.job.core.model.ServerModule;
import com.huawei.baize.distribute.job.core.service.JobExecutionService;
import com.huawei.baize.distribute.job.core.service.JobInstanceService;
import com.huawei.baize.distribute.job.core.service.JobLeaderService;
import com.huawei.baize.distribute.job.core.service.JobShardingService;
import com.huawei.baize.distribute.job.exception.BaizeJobException;
import com.huawei.baize.distribute.job.process.controller.JobController;
import com.huawei.baize.resource.exception.BaizeResourceException;
import com.huawei.baize.resource.json.JsonParseUtils;
import com.huawei.baize.servicecenter.base.listener.ConnectionStateEvent;
import com.huawei.baize.servicecenter.base.listener.DataChangedEvent;
import com.huawei.baize.servicecenter.base.registry.RegistryCenterService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能描述 作业监听管理：监听作业目录的数据变化和注册中心的连接状态
 *
 * <p>Config updated: reschedule the cron, and flag resharding when the sharding count changed.
 * Instance added or removed, or server changed: the leader flags resharding. Leader node removed:
 * elect again, and the new leader flags resharding. Own instance node removed: register it again.
 * Connection suspended or lost: pause the job; reconnected: register the instance again, clear the
 * running nodes of its items and resume the job. Nothing is done once the job is shut down in this process.</p>
 */
public final class ListenerManager {
    private static final Logger log = LoggerFactory.getLogger(ListenerManager.class);

    private final String jobName;

    private final CatalogOperate catalogOperate;

    private final ConfigurationModule configurationModule;

    private final InstanceModule instanceModule;

    private final LeaderModule leaderModule;

    private final ServerModule serverModule;

    private final JobInstanceService instanceService;

    private final JobLeaderService leaderService;

    private final JobShardingService shardingService;

    private final JobExecutionService executionService;

    public ListenerManager(final RegistryCenterService regCenter, final String jobName) {
        this.jobName = jobName;
        catalogOperate = new CatalogOperate(regCenter, jobName);
        configurationModule = new ConfigurationModule(jobName);
        instanceModule = new InstanceModule(jobName);
        leaderModule = new LeaderModule(jobName);
        serverModule = new ServerModule(jobName);
        instanceService = new JobInstanceService(regCenter, jobName);
        leaderService = new JobLeaderService(regCenter, jobName);
        shardingService = new JobShardingService(regCenter, jobName);
        executionService = new JobExecutionService(regCenter, jobName);
    }

    /**
     * Starts the data listener on the job's path and the connection state listener.
     */
    public void startAllListeners() {
        catalogOperate.addDataListener(this::dataChanged);
        catalogOperate.addStateListener(this::stateChanged);
    }

    private void dataChanged(final DataChangedEvent event) {
        // Checked before anything else, so late node events for a job shut down in this process
        // are dropped; connection events are not filtered this way, and stateChanged only checks
        // that a controller is registered.
        if (JobReg.getInstance().judgeShutDown(jobName)) {
            return;
        }
        String path = event.getPath();
        DataChangedEvent.Type type = event.getType();
        // A path is handled by the first root it matches; paths under none of the four roots are
        // ignored.
        if (configurationModule.existConfigRoot(path)) {
            if (DataChangedEvent.Type.NODE_UPDATED == type) {
                configChanged(event.getData());
            }
        } else if (leaderModule.existLeaderInstance(path)) {
            // Only removal of the leader node matters; added or updated leader nodes are ignored,
            // and resharding is flagged only when judgeLeaderByCycle returns true on this
            // instance.
            if (DataChangedEvent.Type.NODE_REMOVED == type && leaderService.judgeLeaderByCycle()) {
                shardingService.createReshardingCatalog();
            }
        } else if (instanceModule.existInstanceRoot(path)) {
            // Updates to instance nodes are skipped, so only other event types, such as adds and
            // removes, reach instanceChanged.
            if (DataChangedEvent.Type.NODE_UPDATED != type) {
                instanceChanged(path, type);
            }
        } else if (serverModule.existServerRoot(path)) {
            // Any event type under the server root, updates included, leads to the leader check.
            setReshardingFlagByLeader();
        }
    }

    private void configChanged(final String data) {
        SimpleJobConfiguration jobConfig;
        try {
            jobConfig = JsonParseUtils.parseObject(data, SimpleJobConfiguration.class);
        } catch (BaizeResourceException e) {
            log.error("Job '{}' config changed but can not be parsed", jobName, e);
            return;
        }
        // A config that cannot be parsed or has no core config leaves the cron and the sharding
        // count untouched.
        if (null == jobConfig || null == jobConfig.getCoreConfig()) {
            return;
        }
        JobController jobController = JobReg.getInstance().getJobController(jobName);
        // With no controller registered, the cron change is skipped, but the sharding count is
        // still compared below.
        if (jobController != null) {
            try {
                jobController.rescheduleJob(jobConfig.getCoreConfig().getCron());
            } catch (BaizeJobException e) {
                // A failed reschedule is only logged, so the sharding check still runs.
                log.error("Job '{}' reschedule failed", jobName, e);
            }
        }
        int newShardingTotalCount = jobConfig.getCoreConfig().getShardingTotalCount();
        // Example: JobReg holds 3 and the new config says 5, so JobReg is set to 5 and resharding
        // is flagged; a cron-only edit that keeps 3 flags nothing.
        if (JobReg.getInstance().getCurrentShardingTotalCount(jobName) != newShardingTotalCount) {
            JobReg.getInstance().setCurrentShardingTotalCount(jobName, newShardingTotalCount);
            shardingService.createReshardingCatalog();
        }
    }

    private void instanceChanged(final String path, final DataChangedEvent.Type type) {
        // Only a removal of a path matched by existInstancePathByCache writes the instance node
        // again; after any add or remove, the leader check follows.
        if (DataChangedEvent.Type.NODE_REMOVED == type && instanceModule.existInstancePathByCache(path)) {
            log.info("Job '{}' instance node removed, register it again", jobName);
            instanceService.persist();
        }
        setReshardingFlagByLeader();
    }

    private void setReshardingFlagByLeader() {
        // Instances that are not the leader do nothing here.
        if (leaderService.judgeLeader()) {
            shardingService.createReshardingCatalog();
        }
    }

    private void stateChanged(final ConnectionStateEvent event) {
        JobController jobController = JobReg.getInstance().getJobController(jobName);
        // Connection events are ignored until a controller for this job is registered in JobReg.
        if (jobController == null) {
            return;
        }
        try {
            switch (event.getType()) {
                case SUSPENDED:
                case LOST:
                    jobController.pauseJob();
                    break;
                case RECONNECTED:
                    // On reconnect the instance node is written again first, then the running
                    // markers of this server's items are cleared, and only then does the job
                    // resume.
                    instanceService.persist();
                    executionService.clearRunningInfo(shardingService.getShardingItemsOnRunningServer());
                    jobController.resumeJob();
                    break;
                default:
                    break;
            }
        } catch (BaizeJobException e) {
            // The first step that throws BaizeJobException ends its case, so later steps such as
            // resumeJob do not run and the job can stay paused.
            log.error("Job '{}' handle connection state {} failed", jobName, event.getType(), e);
        }
    }
}
