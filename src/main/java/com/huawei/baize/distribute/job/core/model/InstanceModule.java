/*
 * Builds the catalog names for a job's instances: the shared instances root, and the catalog of
 * this process's own instance, whose id is read on each call from the job instance that JobReg
 * holds for this job. The exist methods test registry paths against these names.
 */
package com.huawei.baize.distribute.job.core.model;

import com.huawei.baize.distribute.job.core.data.CatalogInfo;
import com.huawei.baize.distribute.job.core.job.reg.JobReg;

import java.util.Locale;

public final class InstanceModule {

    public static final String ROOT = "instances";

    private static final String ROOT_S = ROOT + "/%s";

    private final CatalogInfo catalogInfo;

    private final String jobName;


    public InstanceModule(String jobName) {
        this.jobName = jobName;
        this.catalogInfo = new CatalogInfo(jobName);
    }

    public String getInstanceRoot() {
        return catalogInfo.getAbsoluteCatalog(ROOT);
    }

    public boolean existInstanceRoot(String catalog) {
        // A prefix test, so the root itself and any catalog below it match.
        return catalog.startsWith(getInstanceRoot());
    }

    public boolean existInstancePathByCache(String catalog) {
       return catalog.equals(catalogInfo.getAbsoluteCatalog(getInstanceModuleByCache()));
    }

    public String getInstanceModuleByCache() {
        return String.format(Locale.ROOT, ROOT_S, JobReg.getInstance().getJobInstance(jobName).getInstanceId());
    }

}
