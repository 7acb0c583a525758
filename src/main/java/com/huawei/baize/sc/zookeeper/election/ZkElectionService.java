/*
 * Wraps a Curator LeaderLatch at a given path as the service-center ElectionService. The service
 * adds itself as a listener on the latch when it is built, so the latch's isLeader and notLeader
 * callbacks keep the volatile leadership flag current. Callers add their own LeaderStateListener
 * adapters to the same latch. Call start once to join the election, and close to leave it and give
 * up leadership; until the first callback the flag reads false.
 */
package com.huawei.baize.sc.zookeeper.election;

import com.huawei.baize.servicecenter.base.election.ElectionService;
import com.huawei.baize.servicecenter.base.exception.BaizeServiceCenterException;
import com.huawei.baize.servicecenter.base.listener.CloseableListener;
import com.huawei.baize.servicecenter.base.listener.LeaderStateListener;
import com.huawei.baize.servicecenter.base.registry.Path;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.leader.LeaderLatch;
import org.apache.curator.framework.recipes.leader.LeaderLatchListener;

public class ZkElectionService implements ElectionService, LeaderLatchListener {
    private final LeaderLatch leaderLatch;

    /**
     * Set from the latch's callback thread and read by callers, so it is volatile. It stays false
     * until the first isLeader callback.
     */
    private volatile boolean leadership;

    ZkElectionService(CuratorFramework client, Path path) {
        this.leaderLatch = new LeaderLatch(client, path.toNormalizedString());
        leaderLatch.addListener(this);
    }

    /**
     * The participantId is the id that getLeadership returns while this participant leads; the
     * other constructor leaves Curator's default id in place.
     */
    ZkElectionService(CuratorFramework client, Path path, String participantId) {
        this.leaderLatch = new LeaderLatch(client, path.toNormalizedString(), participantId);
        leaderLatch.addListener(this);
    }

    @Override
    public CloseableListener registerLeaderStateListener(LeaderStateListener listener) {
        // The adapter keeps a reference to this latch so that closing the returned handle removes
        // it from the same latch's listeners.
        ZkLeaderStateCloseableListener closeableListener = ZkLeaderStateCloseableListener.of(leaderLatch, listener);
        leaderLatch.addListener(closeableListener);
        return closeableListener;
    }

    /**
     * register LeaderStateListener
     *
     * @param listener LeaderStateListener
     */
    @Override
    public CloseableListener registerLeaderStateListener(LeaderStateListener listener, ExecutorService es) {
        ZkLeaderStateCloseableListener closeableListener = ZkLeaderStateCloseableListener.of(leaderLatch, listener);
        // Callbacks for this listener run on the given executor instead of the latch's default
        // one.
        leaderLatch.addListener(closeableListener, es);
        return closeableListener;
    }

    /**
     * check whether the ZkElectionService is leader currently
     *
     * @return true if leader,otherwise false
     */
    @Override
    public boolean isLeadership() {
        // Returns the cached flag rather than asking the latch, so the answer reflects the last
        // callback received and makes no ZooKeeper call.
        return leadership;
    }

    @Override
    public String getLeadership() throws BaizeServiceCenterException {
        try {
            // Asks ZooKeeper for the current leader's participant id; any Curator exception, such
            // as a lost connection, is rethrown as BaizeServiceCenterException.
            return leaderLatch.getLeader().getId();
        } catch (Exception e) {
            throw new BaizeServiceCenterException("Failed to get leadership", e);
        }
    }

    @Override
    public void isLeader() {
        // Runs on the latch's callback thread when this participant gains leadership; notLeader
        // below clears the flag the same way.
        this.leadership = true;
    }

    @Override
    public void notLeader() {
        this.leadership = false;
    }

    /**
     * start election
     */
    @Override
    public void start() throws BaizeServiceCenterException {
        try {
            // LeaderLatch can be started only once, so a second start fails and the failure is
            // wrapped here.
            leaderLatch.start();
        } catch (Exception e) {
            throw new BaizeServiceCenterException("Failed to start zk election service", e);
        }
    }

    @Override
    public void close() throws IOException {
        // Closing the latch gives up leadership and takes this participant out of the election.
        leaderLatch.close();
    }
}
