/*
 * Manages this process's instance catalog under instances in the registry and lists the job's
 * instances whose server is not disabled. persist, removeInstance, clearInstanceData and
 * judgeExistJobInstance read the instance id from the job instance in JobReg on each call, so they
 * act on whatever instance JobReg holds for the job at that moment.
 */
package com.huawei.baize.distribute.job.core.service;

import com.huawei.baize.distribute.job.api.strategy.JobInstance;
import com.huawei.baize.distribute.job.core.data.CatalogOperate;
import com.huawei.baize.distribute.job.core.model.InstanceModule;
import com.huawei.baize.servicecenter.base.registry.RegistryCenterService;

import java.util.ArrayList;
import java.util.List;

public final class JobInstanceService {

    private final CatalogOperate catalogOperate;

    private final InstanceModule instanceModule;

    private final JobServerService jobServerService;

    public JobInstanceService(RegistryCenterService coordinatorRegistryCenter, String jobName) {
        this.catalogOperate = new CatalogOperate(coordinatorRegistryCenter, jobName);
        this.instanceModule = new InstanceModule(jobName);
        this.jobServerService = new JobServerService(coordinatorRegistryCenter, jobName);
    }

    public void persist() {
        this.catalogOperate.setTempCatalogData(instanceModule.getInstanceModuleByCache(),"");
    }

    public void removeInstance() {
        catalogOperate.removeCatalog(instanceModule.getInstanceModuleByCache());
    }

    public void clearInstanceData(){
        catalogOperate.updateCatalogData(instanceModule.getInstanceModuleByCache(), "");
    }

    public List<JobInstance> getAvailableJobInstances() {
        List<JobInstance> jobInstanceList = new ArrayList<>();
        // Each child name under instances is an instance id, and JobInstance derives the IP from
        // it; an instance is dropped when the servers catalog for that IP holds DISABLED.
        catalogOperate.getChildrenCatalogData(InstanceModule.ROOT).forEach(id -> {
            JobInstance jobInstance = new JobInstance(id);
            if (jobServerService.judgeEnableServer(jobInstance.getIp())) jobInstanceList.add(jobInstance);
        });
        return jobInstanceList;
    }

    public boolean judgeExistJobInstance() {
        return catalogOperate.existCatalog(instanceModule.getInstanceModuleByCache());
    }

}
