/*
 * Keeps one servers/<ip> catalog per server of a job, holding DISABLED for a disabled server and
 * empty data otherwise, and answers whether servers can take work. A server counts as available
 * when its catalog is not DISABLED and at least one registered instance id carries its IP.
 * judgeAvailableServers is therefore true once any server passes both checks.
 */
package com.huawei.baize.distribute.job.core.service;

import com.huawei.baize.distribute.job.api.strategy.JobInstance;
import com.huawei.baize.distribute.job.core.data.CatalogOperate;
import com.huawei.baize.distribute.job.core.job.reg.JobReg;
import com.huawei.baize.distribute.job.core.model.InstanceModule;
import com.huawei.baize.distribute.job.core.model.ServerModule;
import com.huawei.baize.servicecenter.base.registry.RegistryCenterService;

public final class JobServerService {
    private static final String DISABLED = "DISABLED";

    private final String jobName;

    private final CatalogOperate catalogOperate;

    private final ServerModule serverModule;

    public JobServerService(RegistryCenterService registryCenterService, String jobName) {
        this.jobName = jobName;
        this.catalogOperate = new CatalogOperate(registryCenterService, jobName);
        this.serverModule = new ServerModule(jobName);
    }

    public void persist(boolean enabled) {
        // After JobReg marks the job shut down nothing is written, so the server catalog keeps
        // whatever state it already had.
        if (!JobReg.getInstance().judgeShutDown(jobName)) {
            catalogOperate.setCatalogData(serverModule.getServerRoots(JobReg.getInstance().getJobInstance(jobName).getIp()), enabled ? "" : DISABLED);
        }

    }

    public boolean judgeAvailableServers() {
        boolean isAvailable = false;

        for (String serverIp : catalogOperate.getChildrenCatalogData(ServerModule.ROOT)) {
            if (judgeAvailableServer(serverIp)) {
                isAvailable = true;
                break;
            }
        }
        return isAvailable;
    }

    public boolean judgeAvailableServer(String ip) {
        return judgeEnableServer(ip) && judgeInstances(ip);
    }

    /**
     * An instance belongs to a server when the IP part of its id equals that IP.
     */
    private boolean judgeInstances(String ip) {
        for(final String instanceId : catalogOperate.getChildrenCatalogData(InstanceModule.ROOT)){
            if (new JobInstance(instanceId).getIp().equals(ip)) return true;
        }
        return false;
    }

    public boolean judgeEnableServer(String ip) {
        // Any data other than the exact text DISABLED, including null, counts as enabled.
        return !DISABLED.equals(catalogOperate.getCatalogData(serverModule.getServerRoots(ip)));
    }

}
