package com.huawei.baize.distribute.job.core.job.reg;

import com.huawei.baize.distribute.job.api.strategy.JobInstance;
import com.huawei.baize.distribute.job.exception.BaizeJobException;
import com.huawei.baize.distribute.job.process.controller.JobController;
import com.huawei.baize.servicecenter.base.registry.Paths;
import com.huawei.baize.servicecenter.base.registry.RegistryCenterService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能描述 本进程内的作业注册表：每个作业名对应本进程的作业实例、控制器、注册中心、运行标志和当前分片总数
 *
 */
public final class JobReg {
    private static final Logger log = LoggerFactory.getLogger(JobReg.class);

    private static final JobReg INSTANCE = new JobReg();

    private final Map<String, JobInstance> jobInstances = new ConcurrentHashMap<>();

    private final Map<String, JobController> jobControllers = new ConcurrentHashMap<>();

    private final Map<String, RegistryCenterService> regCenters = new ConcurrentHashMap<>();

    private final Map<String, Boolean> jobRunning = new ConcurrentHashMap<>();

    private final Map<String, Integer> currentShardingTotalCounts = new ConcurrentHashMap<>();

    private JobReg() {
    }

    public static JobReg getInstance() {
        return INSTANCE;
    }

    public void addJobInstance(String jobName, JobInstance jobInstance) {
        jobInstances.put(jobName, jobInstance);
    }

    public JobInstance getJobInstance(String jobName) {
        return jobInstances.get(jobName);
    }

    /**
     * Registers the job's controller. A controller already registered under the name is shut down
     * first, so its timer stops firing.
     *
     * @param jobName 作业名
     * @param jobController 作业控制器
     * @param regCenter 注册中心
     */
    public synchronized void registerJob(String jobName, JobController jobController, RegistryCenterService regCenter) {
        shutdown(jobName);
        regCenters.put(jobName, regCenter);
        jobControllers.put(jobName, jobController);
    }

    public JobController getJobController(String jobName) {
        return jobControllers.get(jobName);
    }

    public void setJobRunning(String jobName, boolean isRunning) {
        jobRunning.put(jobName, isRunning);
    }

    public int getCurrentShardingTotalCount(String jobName) {
        return currentShardingTotalCounts.getOrDefault(jobName, 0);
    }

    public void setCurrentShardingTotalCount(String jobName, int currentShardingTotalCount) {
        currentShardingTotalCounts.put(jobName, currentShardingTotalCount);
    }

    /**
     * A job is shut down when no controller is registered for it in this process.
     */
    public boolean judgeShutDown(String jobName) {
        return !jobControllers.containsKey(jobName);
    }

    /**
     * Stops the job's timer and drops the cache (and with it the listeners) of the job's registry
     * path. The job instance stays known.
     *
     * @param jobName 作业名
     */
    public synchronized void shutdown(String jobName) {
        JobController jobController = jobControllers.remove(jobName);
        if (jobController != null) {
            try {
                jobController.shutdown();
            } catch (BaizeJobException e) {
                log.error("shutdown job {} failed", jobName, e);
            }
        }
        RegistryCenterService regCenter = regCenters.remove(jobName);
        if (regCenter != null) {
            regCenter.evictCacheData(Paths.get("/" + jobName));
        }
        jobRunning.remove(jobName);
    }
}
