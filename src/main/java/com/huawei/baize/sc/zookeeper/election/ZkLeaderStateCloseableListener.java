/*
 * Adapts a service-center LeaderStateListener to Curator's LeaderLatchListener, forwarding
 * isLeader to leader and notLeader to notLeader. The adapter holds the latch it was added to, so
 * close detaches it from that latch; close does not stop the latch or the election.
 */
package com.huawei.baize.sc.zookeeper.election;

import com.huawei.baize.servicecenter.base.listener.CloseableListener;
import com.huawei.baize.servicecenter.base.listener.LeaderStateListener;

import java.io.IOException;

import org.apache.curator.framework.recipes.leader.LeaderLatch;
import org.apache.curator.framework.recipes.leader.LeaderLatchListener;

public final class ZkLeaderStateCloseableListener implements CloseableListener, LeaderLatchListener {
    private final LeaderLatch latch;
    private final LeaderStateListener leaderStateListener;

    private ZkLeaderStateCloseableListener(LeaderLatch latch, LeaderStateListener leaderStateListener) {
        this.latch = latch;
        this.leaderStateListener = leaderStateListener;
    }

    static ZkLeaderStateCloseableListener of(LeaderLatch latch, LeaderStateListener leaderStateListener) {
        return new ZkLeaderStateCloseableListener( latch, leaderStateListener);
    }

    @Override
    public void close() throws IOException {
        // Removing this exact instance undoes only the registration that created it.
        latch.removeListener(this);
    }

    @Override
    public void isLeader() {
        leaderStateListener.leader();
    }

    @Override
    public void notLeader() {
        leaderStateListener.notLeader();
    }
}
