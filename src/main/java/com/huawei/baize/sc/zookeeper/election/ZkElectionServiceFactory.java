/*
 * Builds one Curator client in init and hands it to every ZkElectionService it creates, so all
 * elections from this factory share one ZooKeeper connection. init must run before
 * getElectionService or close, because both use the client that init sets. Closing the factory
 * closes that shared client for every service it made.
 */
package com.huawei.baize.sc.zookeeper.election;

import com.huawei.baize.sc.zookeeper.ZkClientUtils;
import com.huawei.baize.sc.zookeeper.configuration.ZkProperties;
import com.huawei.baize.sc.zookeeper.exception.BaizeZkWrapException;
import com.huawei.baize.servicecenter.base.configuration.Configuration;
import com.huawei.baize.servicecenter.base.election.ElectionService;
import com.huawei.baize.servicecenter.base.election.ElectionServiceFactory;
import com.huawei.baize.servicecenter.base.exception.BaizeServiceCenterException;
import com.huawei.baize.servicecenter.base.registry.Path;

import java.io.IOException;
import java.util.Properties;

import org.apache.curator.framework.CuratorFramework;

public final class ZkElectionServiceFactory implements ElectionServiceFactory {
    /**
     * Null until init runs.
     */
    private CuratorFramework client;

    @Override
    public void init(Configuration config, Properties properties) throws BaizeServiceCenterException {
        // Building and initialising the client each get their own ZkProperties view of the same
        // Properties; a BaizeZkWrapException from the init step is rethrown as
        // BaizeServiceCenterException.
        client = ZkClientUtils.buildCuratorClient(config, new ZkProperties(properties));
        try {
            ZkClientUtils.initCuratorClient(client, new ZkProperties(properties));
        } catch (BaizeZkWrapException e) {
            throw new BaizeServiceCenterException(e);
        }
    }

    @Override
    public ElectionService getElectionService(Path path) {
        return new ZkElectionService(client, path);
    }

    @Override
    public ElectionService getElectionService(Path path, String participantId) {
        return new ZkElectionService(client, path, participantId);
    }

    @Override
    public void close() throws IOException {
        client.close();
    }
}
