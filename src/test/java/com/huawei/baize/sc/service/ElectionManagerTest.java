/*
 * Runs two participants of a leader election against an in-process ZooKeeper and checks that the
 * first to start leads and the second takes over once the first closes. The registry is built
 * through ConfigurableRegistryCenterService, and ElectionManager derives an election factory from
 * it; both election services share one latch path. Polling with waitFor and a CountDownLatch
 * counted down by a leader listener bring the asynchronous callbacks to the test thread.
 */
package com.huawei.baize.sc.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.baize.sc.zookeeper.registry.ZkRegistryCenterService;
import com.huawei.baize.servicecenter.base.configuration.Configuration;
import com.huawei.baize.servicecenter.base.election.ElectionService;
import com.huawei.baize.servicecenter.base.election.ElectionServiceFactory;
import com.huawei.baize.servicecenter.base.listener.LeaderStateListener;
import com.huawei.baize.servicecenter.base.registry.Paths;
import com.huawei.baize.servicecenter.base.registry.RegistryCenterService;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.apache.curator.test.InstanceSpec;
import org.apache.curator.test.TestingServer;
import org.junit.jupiter.api.Test;

/**
 * Leader election through the factory the registry's type selects.
 */
class ElectionManagerTest {
    @Test
    void oneLeaderAndTheOtherTakesOverWhenItCloses() throws Exception {
        // The server is bound to loopback and started at once. The resources close in reverse
        // order: factory, registry, then server.
        try (TestingServer server = new TestingServer(new InstanceSpec(null, -1, -1, -1, true, -1, -1, -1,
                Map.of("clientPortAddress", "127.0.0.1"), "127.0.0.1"), true);
             RegistryCenterService registry = new ConfigurableRegistryCenterService<>(ZkRegistryCenterService.class)
                 .buildConfiguration(new Configuration(server.getConnectString(), "election", "zookeeper"))
                 .buildProperties(new Properties())
                 .buildRegistryCenterService();
             ElectionServiceFactory factory = ElectionManager.createElectionServiceFactory(registry)
                 .buildElectionServiceFactory()) {
            // Both services share the /latch path, so they compete for a single leadership; the
            // second argument is the participant id that getLeadership reports.
            ElectionService first = factory.getElectionService(Paths.get("/latch"), "first");
            ElectionService second = factory.getElectionService(Paths.get("/latch"), "second");
            CountDownLatch secondLeads = new CountDownLatch(1);
            // Only leader() counts down, so the latch shows whether the second service was ever
            // told it leads.
            second.registerLeaderStateListener(new LeaderStateListener() {
                @Override
                public void notLeader() {
                }

                @Override
                public void leader() {
                    secondLeads.countDown();
                }
            });
            first.start();
            // Waiting for the first service to lead before starting the second fixes which one
            // wins.
            waitFor(first::isLeadership);
            second.start();
            // Polls until the second service sees "first" as the leader; any exception from
            // getLeadership counts as not yet known.
            waitFor(() -> "first".equals(leaderOf(second)));
            assertTrue(first.isLeadership());
            // Its count is still 1, so the second service has not been told it leads while the
            // first holds leadership.
            assertEquals(1, secondLeads.getCount());

            first.close();
            // Closing the first service releases the latch, and the second must be told it leads
            // within ten seconds.
            assertTrue(secondLeads.await(10, TimeUnit.SECONDS));
            // the service's own flag is set by its latch listener, which may run after ours
            waitFor(second::isLeadership);
            assertNotEquals("first", second.getLeadership());
            second.close();
        }
    }

    /**
     * Turns any exception into null so that the polling loop keeps trying rather than failing.
     */
    private static String leaderOf(ElectionService service) {
        try {
            return service.getLeadership();
        } catch (Exception e) {
            return null;
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks every 50 ms and fails the test by assertion once ten seconds pass without the
        // condition holding.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.getAsBoolean()) {
            assertTrue(System.nanoTime() < deadline, "condition not met in time");
            Thread.sleep(50);
        }
    }
}
