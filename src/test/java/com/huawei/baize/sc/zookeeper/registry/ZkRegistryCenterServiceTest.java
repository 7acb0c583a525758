/*
 * Exercises the ZooKeeper-backed RegistryCenterService against an in-process ZooKeeper server
 * bound to loopback. One server and one registry are created before all tests and closed after
 * them, so both tests share the same tree and session. The main test goes through persist, update,
 * ephemeral nodes, child listing, a transaction and removal while a watch fills a queue that
 * assertEvent drains; it then restarts the server to see connection-state events. The second test
 * checks that a failing transaction leaves nothing behind.
 */
package com.huawei.baize.sc.zookeeper.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.baize.sc.service.ConfigurableRegistryCenterService;
import com.huawei.baize.servicecenter.base.configuration.Configuration;
import com.huawei.baize.servicecenter.base.exception.BaizeServiceCenterException;
import com.huawei.baize.servicecenter.base.listener.CloseableListener;
import com.huawei.baize.servicecenter.base.listener.ConnectionStateEvent;
import com.huawei.baize.servicecenter.base.listener.DataChangedEvent;
import com.huawei.baize.servicecenter.base.registry.Paths;
import com.huawei.baize.servicecenter.base.registry.RegistryCenterService;
import com.huawei.baize.servicecenter.base.registry.SimpleInstance;
import com.huawei.baize.servicecenter.base.transaction.TransactionResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.curator.test.InstanceSpec;
import org.apache.curator.test.TestingServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The ZooKeeper registry centre on an in-process ZooKeeper bound to loopback.
 */
class ZkRegistryCenterServiceTest {
    /**
     * Shared by every test in the class. Started in startRegistry and closed in stopRegistry.
     */
    private static TestingServer server;

    private static RegistryCenterService registry;

    @BeforeAll
    static void startRegistry() throws Exception {
        server = new TestingServer(new InstanceSpec(null, -1, -1, -1, true, -1, -1, -1,
            Map.of("clientPortAddress", "127.0.0.1"), "127.0.0.1"), true);
        // Connects to the test server under the "registry" namespace with empty extra properties.
        registry = new ConfigurableRegistryCenterService<>(ZkRegistryCenterService.class)
            .buildConfiguration(new Configuration(server.getConnectString(), "registry", "zookeeper"))
            .buildProperties(new Properties())
            .buildRegistryCenterService();
    }

    @AfterAll
    static void stopRegistry() throws Exception {
        // The registry closes before the server so that its client disconnects from a live server.
        registry.close();
        server.close();
    }

    @Test
    void persistsReadsWatchesAndCommits() throws Exception {
        BlockingQueue<DataChangedEvent> events = new LinkedBlockingQueue<>();
        // The watch covers /svc and feeds the queue that assertEvent drains. It is closed before
        // the restart.
        CloseableListener watch = registry.watch(Paths.get("/svc"), events::add);
        BlockingQueue<ConnectionStateEvent> states = new LinkedBlockingQueue<>();
        // Collects the connection-state changes that the server restart at the end should cause.
        registry.registerConnectionStateListener(states::add);

        registry.persist(Paths.get("/svc/a"), "1");
        assertEquals("1", registry.get(Paths.get("/svc/a")));
        assertEvent(events, "/svc/a", DataChangedEvent.Type.NODE_ADDED, "1");
        registry.update(Paths.get("/svc/a"), "2");
        assertEquals("2", registry.getFromRemote(Paths.get("/svc/a")));
        // Calling persist on an existing path overwrites it, so the value moves from 2 to 3.
        registry.persist(Paths.get("/svc/a"), "3");
        assertEquals("3", registry.getFromRemote(Paths.get("/svc/a")));

        SimpleInstance instance = new SimpleInstance("worker");
        instance.setMetadata(Map.of("port", "8080"));
        // The ephemeral node is tied to the registry's session. The "live" parent it needs makes a
        // second child of /svc.
        registry.persistEphemeral(Paths.get("/svc/live/worker"), instance);
        // Reads the stored instance back and maps it onto SimpleInstance, metadata included.
        SimpleInstance back = registry.getFromRemote(Paths.get("/svc/live/worker"), SimpleInstance.class);
        assertEquals("worker", back.getName());
        assertEquals("8080", back.getMetadata().get("port"));

        // Worked case: /svc holds "a" and "live", so there are two children.
        assertEquals(2, registry.getNumChildren(Paths.get("/svc")));
        assertEquals(Set.of("live", "a"), new HashSet<>(registry.listChildren(Paths.get("/svc"))));
        // An absent path gives an empty list, zero children and a null value instead of an
        // exception.
        assertTrue(registry.listChildren(Paths.get("/absent")).isEmpty());
        assertEquals(0, registry.getNumChildren(Paths.get("/absent")));
        assertNull(registry.get(Paths.get("/absent")));

        // The three operations commit together, and the results come back in the order the
        // operations were added.
        List<TransactionResult> results = new ArrayList<>(registry.transaction()
            .createPersistent(Paths.get("/svc/t"), "x")
            .update(Paths.get("/svc/a"), "4")
            .remove(Paths.get("/svc/t"))
            .commit());
        assertEquals(List.of(TransactionResult.OpType.CREATE, TransactionResult.OpType.SET_DATA,
            TransactionResult.OpType.DELETE), results.stream().map(TransactionResult::getType).toList());
        assertEquals("/svc/t", results.get(0).getForPath());
        assertEquals("4", registry.getFromRemote(Paths.get("/svc/a")));
        // Only the update of /svc/a reaches the watch here; /svc/t is created and removed within
        // the same commit.
        assertEvent(events, "/svc/a", DataChangedEvent.Type.NODE_UPDATED, "4");

        // Removes the whole subtree, so the ephemeral grandchild is gone as well.
        registry.remove(Paths.get("/svc"));
        assertFalse(registry.isExisted(Paths.get("/svc/live/worker")));
        // Passing null data matches a removal event whatever data it carries.
        assertEvent(events, "/svc/a", DataChangedEvent.Type.NODE_REMOVED, null);
        watch.close();

        // The restart drops the connection: first a SUSPENDED event, then RECONNECTED once the
        // client is back, each within twenty seconds.
        server.restart();
        assertEquals(ConnectionStateEvent.Type.SUSPENDED, states.poll(20, TimeUnit.SECONDS).getType());
        assertEquals(ConnectionStateEvent.Type.RECONNECTED, states.poll(20, TimeUnit.SECONDS).getType());
    }

    @Test
    void failedTransactionChangesNothing() throws Exception {
        // Removing a path that does not exist makes the whole commit fail, including the create
        // queued before it.
        BaizeServiceCenterException thrown = assertThrows(BaizeServiceCenterException.class, () -> registry.transaction()
            .createPersistent(Paths.get("/tx-created"), "x")
            .remove(Paths.get("/tx-absent"))
            .commit());
        assertTrue(thrown.getCause() != null);
        // The transaction is all or nothing, so the earlier create left no node.
        assertFalse(registry.isExisted(Paths.get("/tx-created")));
    }

    /** Waits for the first event on the path with that type, skipping others; the data must match. */
    private static void assertEvent(BlockingQueue<DataChangedEvent> events, String path, DataChangedEvent.Type type,
        String data) throws InterruptedException {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (System.nanoTime() < deadline) {
            // A short poll lets the loop recheck the deadline. Events that do not match are
            // consumed and lost, so later calls only see events queued after this match.
            DataChangedEvent event = events.poll(100, TimeUnit.MILLISECONDS);
            if (event != null && path.equals(event.getPath()) && type == event.getType()
                && (data == null || data.equals(event.getData()))) {
                return;
            }
        }
        // Reached only when no matching event arrived within ten seconds.
        throw new AssertionError("no " + type + " event for " + path + " with data " + data);
    }
}
