/*
 * Defines the leader election catalog names of a job, election/latch for the election latch and
 * election/instance for the winner's id, and tests whether a catalog is the job's leader instance
 * catalog as CatalogInfo builds it.
 */
package com.huawei.baize.distribute.job.core.model;

import com.huawei.baize.distribute.job.core.data.CatalogInfo;

public final class LeaderModule {

    public static final String ROOT = "leader";

    private static final String ROOT_ELECTION = ROOT + "/election";

    public static final String ROOT_ELECTION_INSTANCE = ROOT_ELECTION + "/instance";

    public static final String ROOT_ELECTION_LATCH = ROOT_ELECTION + "/latch";

    private final CatalogInfo catalogInfo;

    public LeaderModule(String jobName) {
        this.catalogInfo = new CatalogInfo(jobName);
    }

    public boolean existLeaderInstance(String catalog) {
        return catalogInfo.getLeaderInstanceCatalog().equals(catalog);
    }


}
