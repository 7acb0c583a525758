package com.huawei.baize.distribute.job.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.baize.distribute.job.api.strategy.JobInstance;
import com.huawei.baize.distribute.job.core.config.JobCoreConfiguration;
import com.huawei.baize.distribute.job.core.config.simple.SimpleJobConfiguration;
import com.huawei.baize.distribute.job.core.data.CatalogOperate;
import com.huawei.baize.distribute.job.core.job.ShardingContext;
import com.huawei.baize.distribute.job.core.job.reg.JobReg;
import com.huawei.baize.distribute.job.core.job.simple.SimpleJob;
import com.huawei.baize.distribute.job.core.model.JobInfo;
import com.huawei.baize.distribute.job.core.service.JobServerService;
import com.huawei.baize.framework.base.BaizeServiceBox;
import com.huawei.baize.framework.base.BaizeServiceConfig;
import com.huawei.baize.sc.service.ConfigurableRegistryCenterService;
import com.huawei.baize.sc.zookeeper.registry.ZkRegistryCenterService;
import com.huawei.baize.servicecenter.base.configuration.Configuration;
import com.huawei.baize.servicecenter.base.registry.Paths;
import com.huawei.baize.servicecenter.base.registry.RegistryCenterService;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryOneTime;
import org.apache.curator.test.InstanceSpec;
import org.apache.curator.test.TestingServer;
import org.apache.zookeeper.CreateMode;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Sharded cron jobs hosted by the service box, on an in-process ZooKeeper bound to loopback.
 */
class DistributedJobServiceTest {
    /**
     * Root node of the job registry: raw paths in the tests are built as /baize-jobs/<job>/..., so
     * this must match the job.namespace setting below.
     */
    private static final String NAMESPACE = "baize-jobs";

    /**
     * Six-field cron with a seconds field, so each job fires once a second; the timing bounds in
     * the tests rely on that rate.
     */
    private static final String EVERY_SECOND = "* * * * * ?";

    private static TestingServer server;

    private static JobService jobService;

    /** The job the tests schedule: it records every item it runs. */
    public static class RecordingJob implements SimpleJob {
        /**
         * A concurrent queue, because job threads append runs while the test thread streams over
         * it.
         */
        static final Queue<ShardingContext> RUNS = new ConcurrentLinkedQueue<>();

        @Override
        public void execute(ShardingContext shardingContext) {
            RUNS.add(shardingContext);
        }
    }

    @BeforeAll
    static void startHost() throws Exception {
        // A port of -1 lets the server pick a free port, the true flag deletes its data directory
        // on close, and the custom property plus the hostname keep it on loopback; the last
        // argument starts it at once.
        server = new TestingServer(new InstanceSpec(null, -1, -1, -1, true, -1, -1, -1,
            Map.of("clientPortAddress", "127.0.0.1"), "127.0.0.1"), true);
        Properties registrySettings = new Properties();
        registrySettings.setProperty("service.center.type", "zookeeper");
        registrySettings.setProperty("connection.string", server.getConnectString());
        registrySettings.setProperty("job.namespace", NAMESPACE);
        // Read before init, which sets the flag, to tell whether this call or an earlier test
        // class started the box.
        boolean startedElsewhere = BaizeServiceBox.isInitialized();
        BaizeServiceConfig config = BaizeServiceConfig.create();
        // Each key is prefixed with "registryCenterService." so that init hands it to that
        // service, in the same way as the taskService.* keys in the box test.
        registrySettings.forEach((key, value) -> config.put("registryCenterService." + key, (String) value));
        BaizeServiceBox.init(config);
        if (startedElsewhere) {
            // The box starts once per JVM: another test started it without the registry settings.
            BaizeServiceBox.getService(ConfigurableRegistryCenterService.class).orElseThrow()
                .processAfterConstruction(registrySettings);
        }
        // Looked up only after the registry settings are in place, so the job service reaches this
        // server.
        jobService = BaizeServiceBox.getService(JobService.class).orElseThrow();
    }

    @AfterAll
    static void stopHost() throws Exception {
        // The three job names scheduled below; their schedules stop before the registry
        // connections they use are closed.
        for (String job : List.of("items", "admin", "shared")) {
            JobReg.getInstance().shutdown(job);
        }
        // closeStatic also nulls the field, so no closed handle is left in the static field.
        closeStatic(JobService.class, "regCenter");
        closeStatic(CatalogOperate.class, "electServiceFactory");
        server.close();
    }

    @Test
    void registryServiceIsBuiltBeforeTheJobServiceThatUsesIt() throws Exception {
        // The box builds the registry service first when the job service asks for it.
        Field injected = JobService.class.getDeclaredField("configurableRegistryCenterService");
        // The field is private, so it is read by reflection; a null value would mean the registry
        // service was not yet built when JobService was wired.
        injected.setAccessible(true);
        assertNotNull(injected.get(jobService), "JobService was built before ConfigurableRegistryCenterService");
    }

    @Test
    void runsEveryItemWithItsParameter() throws Exception {
        // Three items, each with its own parameter, plus the job parameter "p" that every run
        // reports.
        jobService.init(config("items", 3, "0=a,1=b,2=c"));

        // Each of the three items must run at least once; parameters keeps only the latest value
        // per item.
        await(() -> parameters("items").size() == 3);
        assertEquals(Map.of(0, "a", 1, "b", 2, "c"), parameters("items"));
        ShardingContext run = runs("items").get(0);
        assertEquals("p", run.getJobParameter());
        assertEquals(3, run.getShardingTotalCount());
    }

    @Test
    void updatesDeletesAndDescribesJobs() throws Exception {
        jobService.init(config("admin", 1, "0=x"));
        await(() -> "x".equals(parameters("admin").get(0)));
        JobInfo info = jobService.getJobInfo("admin").orElseThrow();
        assertEquals(EVERY_SECOND, info.getCron());
        assertEquals("0=x", info.getShardingItemParameters());
        assertEquals(RecordingJob.class.getName(), info.getJobClass());
        // Only this process registered, so there is one server and one instance.
        assertEquals(1, info.getServerCount());
        assertEquals(1, info.getInstanceCount());
        assertTrue(jobService.getAllJobsInfo().stream().anyMatch(each -> "admin".equals(each.getJobName())));

        // The update swaps item 0's parameter from x to y; the await proves that the new
        // configuration is the one running.
        jobService.update(config("admin", 1, "0=y"));
        await(() -> runs("admin").stream().anyMatch(each -> "y".equals(each.getShardingParameter())));
        int before = runs("admin").size();
        // At one trigger per second, 4 s gives about 4 runs, and the bound of 5 leaves room for
        // one at the edge; a timer left over from the old job would roughly double the count.
        TimeUnit.SECONDS.sleep(4);
        // one run per trigger: the timer of the replaced job no longer fires
        assertTrue(runs("admin").size() - before <= 5, "runs in 4 s: " + (runs("admin").size() - before));

        jobService.delete("admin");
        assertFalse(jobService.getJobInfo("admin").isPresent());
        assertTrue(jobService.getAllJobsInfo().stream().noneMatch(each -> "admin".equals(each.getJobName())));
        // Gives runs triggered just before the delete time to finish before the baseline is taken.
        TimeUnit.MILLISECONDS.sleep(1500);
        before = runs("admin").size();
        TimeUnit.SECONDS.sleep(3);
        // No new run in 3 s means the deleted job's trigger is gone.
        assertEquals(before, runs("admin").size());
    }

    @Test
    void listsAndDeletesBeforeAnyJobWasInitialised() throws Exception {
        // as in a process that has initialised no job yet, so the shared registry is not built
        Field shared = JobService.class.getDeclaredField("regCenter");
        shared.setAccessible(true);
        Object built = shared.get(null);
        shared.set(null, null);
        try {
            // None of the three calls may fail while the shared registry is unset.
            assertTrue(jobService.getAllJobsInfo().stream().noneMatch(each -> "j-none".equals(each.getJobName())));
            jobService.delete("j-none");
            assertFalse(jobService.getJobInfo("j-none").isPresent());
        } finally {
            // Closes whatever the calls left in the field (a null is only cleared), then puts the
            // original handle back for the later tests.
            closeStatic(JobService.class, "regCenter");
            shared.set(null, built);
        }
    }

    @Test
    void sharesItemsWithAnotherInstanceAndTakesThemBackWhenItLeaves() throws Exception {
        jobService.init(config("shared", 3, "0=a,1=b,2=c"));
        await(() -> parameters("shared").size() == 3);
        // The other instance's id reuses this instance's IP with a different suffix, as a second
        // process on the same host would.
        JobInstance self = JobReg.getInstance().getJobInstance("shared");
        String other = self.getIp() + "@-@other";

        // A separate client with its own session plays the second instance; closing it at the end
        // of the block ends that session.
        try (CuratorFramework peer = CuratorFrameworkFactory.newClient(server.getConnectString(), new RetryOneTime(100))) {
            peer.start();
            assertTrue(peer.blockUntilConnected(10, TimeUnit.SECONDS));
            // the second instance's node lives as long as the peer's session
            peer.create().withMode(CreateMode.EPHEMERAL).forPath("/" + NAMESPACE + "/shared/instances/" + other);
            // owners reads sharding/<item>/instance, so this waits until resharding has given the
            // peer at least one item.
            await(() -> owners(peer).containsValue(other));
            // Lets resharding settle, drops the runs from before it, then collects 2.5 s of fresh
            // runs.
            TimeUnit.MILLISECONDS.sleep(1500);
            RecordingJob.RUNS.removeIf(each -> "shared".equals(each.getJobName()));
            TimeUnit.MILLISECONDS.sleep(2500);
            Set<Integer> own = owners(peer).entrySet().stream().filter(each -> self.getInstanceId().equals(each.getValue()))
                .map(Map.Entry::getKey).collect(Collectors.toSet());
            // Three items over two instances split two and one, and which side gets two depends on
            // the instance order.
            assertTrue(own.size() == 1 || own.size() == 2, "own items " + own);
            // The items that ran here after the clearing must be exactly the items assigned to
            // this instance.
            assertEquals(own, parameters("shared").keySet());

            // the other instance takes the leader node; its host ends: the instance node goes while
            // the leader node still stands, then the session ends. This one then runs every item.
            String leader = "/" + NAMESPACE + "/shared/leader/election/instance";
            // Delete and recreate happen in one transaction, so there is no moment with no leader
            // node during which this instance could elect itself.
            peer.transaction().forOperations(peer.transactionOp().delete().forPath(leader), peer.transactionOp().create()
                .withMode(CreateMode.EPHEMERAL).forPath(leader, other.getBytes(StandardCharsets.UTF_8)));
            // The peer's instance node goes first while its leader node stays, which is the order
            // a host that is ending would produce.
            peer.delete().forPath("/" + NAMESPACE + "/shared/instances/" + other);
            // Gives this instance time to react to the removed instance node while the peer still
            // holds leadership.
            TimeUnit.SECONDS.sleep(1);
        }

        RecordingJob.RUNS.removeIf(each -> "shared".equals(each.getJobName()));
        // Once the peer's session has closed, this instance must run all three items again.
        await(() -> parameters("shared").size() == 3);
    }

    @Test
    void serverCountsOnlyInstancesWithItsExactIp() throws Exception {
        // A registry client built directly, to write raw nodes under a job name that no scheduled
        // job uses; it is closed when the block ends.
        try (RegistryCenterService registry = new ConfigurableRegistryCenterService<>(ZkRegistryCenterService.class)
                .buildConfiguration(new Configuration(server.getConnectString(), NAMESPACE, "zookeeper"))
                .buildProperties(new Properties())
                .buildRegistryCenterService()) {
            registry.persist(Paths.get("/j-ip/servers/10.0.0.1"), "");
            registry.persistEphemeral(Paths.get("/j-ip/instances/10.0.0.12@-@77"), "");
            JobServerService servers = new JobServerService(registry, "j-ip");
            assertFalse(servers.judgeAvailableServer("10.0.0.1"));

            // An instance whose IP matches exactly makes the server available.
            registry.persistEphemeral(Paths.get("/j-ip/instances/10.0.0.1@-@78"), "");
            assertTrue(servers.judgeAvailableServer("10.0.0.1"));
        }
    }

    /**
     * "p" is the job parameter that every run reports through getJobParameter.
     */
    private static SimpleJobConfiguration config(String job, int items, String parameters) {
        return new SimpleJobConfiguration(new JobCoreConfiguration(job, EVERY_SECOND, items, parameters, "p", false, "d"),
            RecordingJob.class.getName(), null);
    }

    private static List<ShardingContext> runs(String job) {
        return RecordingJob.RUNS.stream().filter(each -> job.equals(each.getJobName())).collect(Collectors.toList());
    }

    private static Map<Integer, String> parameters(String job) {
        Map<Integer, String> result = new HashMap<>();
        // Later runs overwrite earlier ones for the same item, so the map holds the latest
        // parameter per item.
        runs(job).forEach(each -> result.put(each.getShardingItem(), each.getShardingParameter()));
        return result;
    }

    private static Map<Integer, String> owners(CuratorFramework peer) {
        Map<Integer, String> result = new HashMap<>();
        // Three is the item count of the "shared" job, the only job these node paths refer to.
        for (int item = 0; item < 3; item++) {
            try {
                // getData throws when an item node does not exist yet, and the catch below then
                // leaves that item out.
                result.put(item, new String(peer.getData().forPath("/" + NAMESPACE + "/shared/sharding/" + item + "/instance"),
                    StandardCharsets.UTF_8));
            } catch (Exception e) {
                // not assigned (yet)
            }
        }
        return result;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // nanoTime is monotonic, so a change to the wall clock cannot stretch or cut the 20 s
        // limit.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!condition.getAsBoolean()) {
            // The deadline is checked before each sleep, so a condition that stays false fails the
            // test after 20 s instead of hanging.
            assertTrue(System.nanoTime() < deadline, "condition not met in 20 s");
            TimeUnit.MILLISECONDS.sleep(100);
        }
    }

    private static void closeStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(null);
        // A null value is not AutoCloseable, so an unset field is only cleared.
        if (value instanceof AutoCloseable) {
            ((AutoCloseable) value).close();
        }
        field.set(null, null);
    }
}
