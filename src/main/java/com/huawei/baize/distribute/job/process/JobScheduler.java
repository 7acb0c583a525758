/*
 * Turns a job configuration into a scheduled task registered in JobReg. The constructor registers
 * a fresh JobInstance under the job name and builds the facades and executor. init must follow: it
 * takes the configuration returned by the registry update, records its sharding total, registers a
 * controller and startup info, and schedules the cron. Each firing of the task checks whether the
 * job's registry node still has children, drops the job when it has none, and otherwise runs the
 * executor.
 */
package com.huawei.baize.distribute.job.process;

import com.huawei.baize.distribute.job.api.strategy.JobInstance;
import com.huawei.baize.distribute.job.core.config.simple.SimpleJobConfiguration;
import com.huawei.baize.distribute.job.core.job.reg.JobReg;
import com.huawei.baize.distribute.job.exception.BaizeJobException;
import com.huawei.baize.distribute.job.process.controller.JobController;
import com.huawei.baize.distribute.job.process.executor.JobExecutor;
import com.huawei.baize.distribute.job.process.facade.SchedulerFacade;
import com.huawei.baize.distribute.job.process.facade.SimpleJobFacade;
import com.huawei.baize.servicecenter.base.exception.BaizeServiceCenterException;
import com.huawei.baize.servicecenter.base.registry.Paths;
import com.huawei.baize.servicecenter.base.registry.RegistryCenterService;
import com.huawei.baize.task.base.Task;

import java.net.UnknownHostException;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Job Scheduler.
 */
public class JobScheduler {
    private static final Logger LOGGER = LoggerFactory.getLogger(JobScheduler.class);

    private final SimpleJobConfiguration simpleJobConfig;
    private final RegistryCenterService regCenter;
    private final SchedulerFacade schedulerFacade;
    private final JobExecutor jobExecutor;
    
    /**
     * Constructor.
     *
     * @param regCenter regCenter
     * @param simpleJobConfig simpleJobConfig
     * @throws BaizeJobException BaizeJobException
     * @throws UnknownHostException UnknownHostException
     */
    public JobScheduler(RegistryCenterService regCenter, SimpleJobConfiguration simpleJobConfig)
        throws BaizeJobException, UnknownHostException {
        // Blank strings are used when the configuration or its core config is null, so the
        // instance is then registered under the empty name.
        String jobName = "";
        String jobClass = "";
        String jobThreadPoolSize = "";
        if (null != simpleJobConfig && null != simpleJobConfig.getCoreConfig()) {
            jobName = simpleJobConfig.getCoreConfig().getJobName();
            jobClass = simpleJobConfig.getJobClass();
            jobThreadPoolSize = simpleJobConfig.getJobThreadPoolSize();
        }
        // Done before the facades exist, so JobReg holds an instance for this name from
        // construction on.
        JobReg.getInstance().addJobInstance(jobName, new JobInstance());
        this.simpleJobConfig = simpleJobConfig;
        this.regCenter = regCenter;
        schedulerFacade = new SchedulerFacade(regCenter, jobName);
        SimpleJobFacade jobFacade = new SimpleJobFacade(regCenter, jobName);
        jobExecutor = new JobExecutor(jobFacade, jobClass, jobThreadPoolSize);
    }
    
    /**
     * init Scheduler.
     */
    public void init() throws BaizeJobException {
        // Everything below reads the configuration returned by this update rather than the one
        // passed to the constructor.
        SimpleJobConfiguration jobConfigFromRegCenter = schedulerFacade.updateJobConfiguration(simpleJobConfig);
        if (null != jobConfigFromRegCenter && null != jobConfigFromRegCenter.getCoreConfig()) {
            String jobName = jobConfigFromRegCenter.getCoreConfig().getJobName();
            int shardingTotalCount = jobConfigFromRegCenter.getCoreConfig().getShardingTotalCount();
            JobReg.getInstance().setCurrentShardingTotalCount(jobName, shardingTotalCount);
            JobController jobController = new JobController(createTask(jobConfigFromRegCenter));
            // The controller is registered and startup info written before scheduleJob, so the
            // first firing already finds the controller that clearDeletedJob looks up in JobReg.
            JobReg.getInstance().registerJob(jobName, jobController, regCenter);
            schedulerFacade.registerStartUpInfo(true);
            String cron = jobConfigFromRegCenter.getCoreConfig().getCron();
            jobController.scheduleJob(cron);
            return;
        } else {
            // A null result or a missing core config stops init here, with nothing registered
            // besides the instance added in the constructor.
            throw new BaizeJobException("Job configuration is not correct!");
        }
    }
    
    private Task createTask(final SimpleJobConfiguration jobConfig) {
        String jobName = "";
        if (null != jobConfig && null != jobConfig.getCoreConfig()) {
            jobName = jobConfig.getCoreConfig().getJobName();
        }
        // The lambda needs an effectively final copy because jobName is reassigned above.
        String finalJobName = jobName;
        return new Task(jobName, consumerTask -> {
            // Checked on every firing, so once the job node has no children the job is dropped at
            // its next run instead of executed.
            if (isJobDeleted(finalJobName)) {
                clearDeletedJob(finalJobName);
            } else {
                jobExecutor.execute();
            }
        });
    }

    private void clearDeletedJob(String jobName) {
        try {
            // Drop failures are logged rather than thrown, so the task body does not propagate
            // them.
            JobReg.getInstance().getJobController(jobName).dropJob();
        } catch (BaizeJobException e) {
            LOGGER.error("fail to drop job: {}", jobName, e);
        }
    }

    private boolean isJobDeleted(String jobName) {
        try {
            // For job "report" the children of "/report" are listed; a null or empty list counts
            // as deleted, since CollectionUtils.isEmpty treats null as empty.
            List<String> jobChildren = regCenter.listChildren(Paths.get("/" + jobName));
            return CollectionUtils.isEmpty(jobChildren);
        } catch (BaizeServiceCenterException e) {
            LOGGER.error("fail to access job {} from registry center", jobName, e);
            // A registry failure counts as not deleted, so the executor still runs on that firing.
            return false;
        }
    }
}
