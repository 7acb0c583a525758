/*
 * Manages distributed jobs: it starts a scheduler per configuration, replaces or deletes a job,
 * and reads job summaries from the registry. All instances share one static registry client, built
 * from the injected configurable service by initRegCenter. Each public method that reaches the
 * registry calls initRegCenter first. Job data lives under "/<job>" with "config", "instances" and
 * "servers" children; getJobInfo parses "config" as JSON and counts the other two.
 */
package com.huawei.baize.distribute.job.process;

import com.huawei.baize.distribute.job.core.config.simple.SimpleJobConfiguration;
import com.huawei.baize.distribute.job.core.model.JobInfo;
import com.huawei.baize.distribute.job.exception.BaizeJobException;
import com.huawei.baize.framework.base.BaizeService;
import com.huawei.baize.framework.base.annotation.AutoRegister;
import com.huawei.baize.resource.exception.BaizeResourceException;
import com.huawei.baize.resource.json.JsonParseUtils;
import com.huawei.baize.sc.service.ConfigurableRegistryCenterService;
import com.huawei.baize.servicecenter.base.exception.BaizeServiceCenterException;
import com.huawei.baize.servicecenter.base.registry.Paths;
import com.huawei.baize.servicecenter.base.registry.RegistryCenterService;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Properties;

/**
 * Job Service.
 */
public class JobService implements BaizeService {

    /**
     * Static and volatile so every JobService shares one client, and a thread that sees it
     * non-null sees it fully built.
     */
    private static volatile RegistryCenterService regCenter;

    /**
     * Formats a job child path from the job name and the child name, such as "/report/config".
     */
    private static final String TWO_PLACEHOLDER = "/%s/%s";

    private static final String JOB_PATH_PLACEHOLDER = "/%s";

    /**
     * Read only in initRegCenter; it must be set before the first call that reaches the registry.
     */
    @AutoRegister
    private ConfigurableRegistryCenterService<?> configurableRegistryCenterService;

    /**
     * init Scheduler.
     *
     * @param simpleJobConfig Job Configuration
     */
    public void init(SimpleJobConfiguration simpleJobConfig)
        throws BaizeJobException, BaizeServiceCenterException, UnknownHostException {
        initRegCenter();
        new JobScheduler(regCenter, simpleJobConfig).init();
    }

    /**
     * Built lazily, only once, by the first call that needs it. Later calls reuse it.
     */
    private void initRegCenter() throws BaizeServiceCenterException {
        if (regCenter == null) {
            // The second null check inside the lock stops two threads that both saw null from
            // building two clients.
            synchronized (JobService.class) {
                if (regCenter == null) {
                    regCenter = configurableRegistryCenterService.buildRegistryCenterService();
                }
            }
        }
    }

    @Override
    public void processAfterConstruction() {
    }

    @Override
    public void processAfterConstruction(Properties properties) {
    }

    /**
     * Update job config.
     *
     * @param jobConfig Job Configuration
     * @throws UnknownHostException UnknownHostException
     */
    public void update(SimpleJobConfiguration jobConfig)
        throws UnknownHostException, BaizeJobException, BaizeServiceCenterException {
        // Delete runs first, so the new configuration is registered under a job node whose old
        // instances node was removed.
        delete(jobConfig.getCoreConfig().getJobName());
        init(jobConfig);
    }

    /**
     * Delete job.
     *
     * @param jobName jobName
     */
    public void delete(String jobName) throws BaizeServiceCenterException {
        // For job "report" this gives "/report/instances" and "/report".
        initRegCenter();
        String instancesPath = String.format(Locale.ROOT, TWO_PLACEHOLDER, jobName, "instances");
        String jobPath = String.format(Locale.ROOT, JOB_PATH_PLACEHOLDER, jobName);
        regCenter.evictCacheData(Paths.get("/" + jobName));
        regCenter.remove(Paths.get(instancesPath));
        regCenter.remove(Paths.get(jobPath));
    }

    /**
     * Get information for all distributed job instances.
     *
     * @return List all of JobInfo
     * @throws BaizeServiceCenterException Catalog Exception
     * @throws BaizeResourceException Resource Exception
     */
    public List<JobInfo> getAllJobsInfo() throws BaizeServiceCenterException, BaizeResourceException {
        initRegCenter();
        List<JobInfo> jobInfoList = new ArrayList<>();
        // Every child of the root is treated as a job name; names with no "config" child are
        // skipped because getJobInfo returns empty for them.
        for (String jobName : regCenter.listChildren(Paths.get("/"))) {
            getJobInfo(jobName).ifPresent(jobInfoList::add);
        }
        return jobInfoList;
    }

    /**
     * Get information for a distributed job instance.
     *
     * @param jobName jobName
     * @return Optional<JobInfo> optional of job info
     * @throws BaizeServiceCenterException Catalog Exception
     * @throws BaizeResourceException Resource Exception
     */
    public Optional<JobInfo> getJobInfo(String jobName) throws BaizeServiceCenterException, BaizeResourceException {
        initRegCenter();
        String configPath = String.format(Locale.ROOT, TWO_PLACEHOLDER, jobName, "config");
        String jobConfig = regCenter.get(Paths.get(configPath));
        // A missing config node means there is no job here, and the caller gets an empty Optional
        // rather than a partial record.
        if (jobConfig == null) {
            return Optional.empty();
        }
        JobInfo jobInfo = new JobInfo();
        jobInfo.setJobName(jobName);
        // If parsing yields null, the info still carries the name and both counts but no cron,
        // classes or parameters.
        SimpleJobConfiguration jobConfiguration =
            JsonParseUtils.parseObject(jobConfig, SimpleJobConfiguration.class);
        if (jobConfiguration != null) {
            if (jobConfiguration.getCoreConfig() != null) {
                jobInfo.setCron(jobConfiguration.getCoreConfig().getCron());
                jobInfo.setShardingTotalCount(jobConfiguration.getCoreConfig().getShardingTotalCount());
                jobInfo.setShardingItemParameters(jobConfiguration.getCoreConfig().getShardingItemParameters());
                jobInfo.setJobParameter(jobConfiguration.getCoreConfig().getJobParameter());
                jobInfo.setMisfire(jobConfiguration.getCoreConfig().isMisfire());
                jobInfo.setDescription(jobConfiguration.getCoreConfig().getDescription());
            }
            jobInfo.setJobClass(jobConfiguration.getJobClass());
            jobInfo.setJobShardingStrategyClass(jobConfiguration.getJobShardingStrategyClass());
        }
        // The counts are the numbers of children under "/<job>/servers" and "/<job>/instances",
        // for example "/report/servers".
        jobInfo.setServerCount(getServerCount(jobName));
        jobInfo.setInstanceCount(getInstanceCount(jobName));
        return Optional.of(jobInfo);
    }

    /**
     * Relies on regCenter already being built; its only caller, getJobInfo, calls initRegCenter
     * first.
     */
    private int getInstanceCount(String jobName) throws BaizeServiceCenterException {
        String instancesPath = String.format(Locale.ROOT, TWO_PLACEHOLDER, jobName, "instances");
        return regCenter.getNumChildren(Paths.get(instancesPath));
    }

    private int getServerCount(String jobName) throws BaizeServiceCenterException {
        String serversPath = String.format(Locale.ROOT, TWO_PLACEHOLDER, jobName, "servers");
        return regCenter.getNumChildren(Paths.get(serversPath));
    }

}
