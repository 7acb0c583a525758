/*
 * Elects one leader instance per job through an election latch in the registry and records the
 * winner's instance id in the temporary election/instance catalog. elect blocks until some leader
 * id is recorded or no available server remains, then closes the latch. The leader callback writes
 * the id only when no leader is recorded yet. judgeLeaderByCycle starts an election when none is
 * recorded, and judgeLeader compares the recorded id with this process's id from JobReg.
 */
package com.huawei.baize.distribute.job.core.service;

import com.huawei.baize.distribute.job.core.data.CatalogOperate;
import com.huawei.baize.distribute.job.core.job.reg.JobReg;
import com.huawei.baize.distribute.job.core.model.LeaderModule;
import com.huawei.baize.distribute.job.util.WaitUtils;
import com.huawei.baize.servicecenter.base.election.ElectionService;
import com.huawei.baize.servicecenter.base.election.ElectionServiceFactory;
import com.huawei.baize.servicecenter.base.exception.BaizeServiceCenterException;
import com.huawei.baize.servicecenter.base.listener.LeaderStateListener;
import com.huawei.baize.servicecenter.base.registry.RegistryCenterService;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class JobLeaderService {

    private static final Logger log = LoggerFactory.getLogger(JobLeaderService.class);

    private final String jobName;

    private final JobServerService jobServerService;

    private final CatalogOperate catalogOperate;

    public JobLeaderService(RegistryCenterService coordinatorRegistryCenter, String jobName) {
        this.jobName = jobName;
        this.catalogOperate = new CatalogOperate(coordinatorRegistryCenter, jobName);
        this.jobServerService = new JobServerService(coordinatorRegistryCenter, jobName);
    }

    public void elect() {
        log.info("start elect: a leader.");
        ElectionService electionService = null;
        ElectionServiceFactory electionServiceFactory = null;
        try {
            electionServiceFactory = catalogOperate.elect();
            electionService = electionServiceFactory.getElectionService(catalogOperate.getAbsolutePath(LeaderModule.ROOT_ELECTION_LATCH));
            // The listener goes on before the latch starts: a leadership won before it is added is never reported.
            electionService.registerLeaderStateListener(new LeaderStateListener() {
                @Override
                public void notLeader() {

                }

                @Override
                public void leader() {
                    // The hasLeader check keeps an already recorded leader id from being
                    // overwritten by a later winner of the latch.
                    if (!hasLeader()) {
                        catalogOperate.setTempCatalogData(LeaderModule.ROOT_ELECTION_INSTANCE, JobReg.getInstance().getJobInstance(jobName).getInstanceId());
                    }

                }
            });
            electionService.start();
        } catch (BaizeServiceCenterException e) {
            // A setup failure is only logged; the finally block still waits and closes when the
            // election service was created.
            log.error("Job center elect leader error ", e);
        } finally {
            if (electionService != null) {
                try {
                    // Polls every 100 ms. The loop also ends when judgeAvailableServers finds no
                    // enabled server with a registered instance, so elect does not wait for a
                    // leader that no server can become.
                    while (!hasLeader() && jobServerService.judgeAvailableServers()) {
                        log.info("leader, waiting 100ms");
                        WaitUtils.sleep100Millis();
                    }
                    electionService.close();
                } catch (IOException e) {
                    log.error("Job center elect leader error ", e);
                }
            }
        }
        log.debug("end elect: completed.");
    }

    public boolean judgeLeaderByCycle() {
        if (!hasLeader() && jobServerService.judgeAvailableServers()) elect();
        return judgeLeader();
    }

    public boolean judgeLeader() {
        JobReg jobReg = JobReg.getInstance();
        // False once JobReg marks the job shut down, when no leader is recorded, or when the
        // recorded id differs from this instance's id.
        return !jobReg.judgeShutDown(jobName) && hasLeader() && jobReg.getJobInstance(jobName).getInstanceId().equals(catalogOperate.getCatalogData(LeaderModule.ROOT_ELECTION_INSTANCE));
    }

    public boolean hasLeader() {
        return catalogOperate.existCatalog(LeaderModule.ROOT_ELECTION_INSTANCE);
    }

    public void removeLeader() {
        catalogOperate.removeCatalog(LeaderModule.ROOT_ELECTION_INSTANCE);
    }

}
