/*
 * Implements the registry operations by turning each Path into its normalized string and passing
 * it to a ZkClient. Instance values are serialized to strings on writes and deserialized on reads.
 * setProperties must be called before init, because init builds the client from those properties,
 * and every other method uses the client that init stores. Transactions work on the raw Curator
 * client instead of ZkClient. Connection-state listeners and cache eviction go straight to
 * ZkClient with no exception mapping.
 */
package com.huawei.baize.sc.zookeeper.registry;

import com.huawei.baize.sc.zookeeper.ZkClient;
import com.huawei.baize.sc.zookeeper.ZkClientUtils;
import com.huawei.baize.sc.zookeeper.configuration.ZkProperties;
import com.huawei.baize.sc.zookeeper.exception.BaizeZkWrapException;
import com.huawei.baize.servicecenter.base.configuration.Configuration;
import com.huawei.baize.servicecenter.base.exception.BaizeServiceCenterException;
import com.huawei.baize.servicecenter.base.listener.CloseableListener;
import com.huawei.baize.servicecenter.base.listener.ConnectionStateListener;
import com.huawei.baize.servicecenter.base.listener.DataChangedEventListener;
import com.huawei.baize.servicecenter.base.registry.Instance;
import com.huawei.baize.servicecenter.base.registry.Path;
import com.huawei.baize.servicecenter.base.registry.RegistryCenterService;
import com.huawei.baize.servicecenter.base.registry.TransactionalRegistryCenterService;
import com.huawei.baize.servicecenter.base.utils.SerializeUtils;

import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;

/**
 * RegistryCenterService backed by ZkClient. Every BaizeZkWrapException becomes a
 * BaizeServiceCenterException through handleException. That method always throws, so the null, 0
 * and false returns after it are never reached.
 */
public final class ZkRegistryCenterService implements RegistryCenterService {
    /**
     * Kept only to be returned by getConfiguration.
     */
    private Configuration configuration;

    /**
     * Null until setProperties runs; init wraps whatever is stored here in ZkProperties when it
     * builds the client.
     */
    private Properties properties;

    /**
     * Set by init; every registry call except getType, getProperties and getConfiguration goes
     * through it, so they need init to have succeeded.
     */
    private ZkClient zkClient;

    @Override
    public void init(Configuration config) throws BaizeServiceCenterException {
        configuration = config;
        try {
            // If this fails, zkClient keeps its previous value, which is null on a first init, and
            // the failure reaches the caller as BaizeServiceCenterException.
            zkClient = ZkClientUtils.getZookeeperClient(config, new ZkProperties(properties));
        } catch (BaizeZkWrapException e) {
            handleException(e);
        }
    }

    @Override
    public void close() throws IOException {
        zkClient.close();
    }

    @Override
    public String get(Path key) throws BaizeServiceCenterException {
        try {
            return zkClient.get(key.toNormalizedString());
        } catch (BaizeZkWrapException e) {
            handleException(e);
            return null;
        }
    }

    @Override
    public <T extends Instance> T get(Path path, Class<T> clazz) throws BaizeServiceCenterException {
        // A failed read throws out of get before SerializeUtils.deserialize runs, so only a value
        // that was actually read gets deserialized.
        return SerializeUtils.deserialize(get(path), clazz);
    }

    @Override
    public String getFromRemote(Path path) throws BaizeServiceCenterException {
        try {
            return zkClient.getFromRemote(path.toNormalizedString());
        } catch (BaizeZkWrapException e) {
            handleException(e);
            return null;
        }
    }

    @Override
    public <T extends Instance> T getFromRemote(Path path, Class<T> clazz) throws BaizeServiceCenterException {
        try {
            // Reading and deserializing share one try, but only BaizeZkWrapException is caught, so
            // an exception from deserialize passes through unchanged.
            String value = zkClient.getFromRemote(path.toNormalizedString());
            return SerializeUtils.deserialize(value, clazz);
        } catch (BaizeZkWrapException e) {
            handleException(e);
            return null;
        }
    }

    @Override
    public int getNumChildren(Path path) throws BaizeServiceCenterException {
        try {
            return zkClient.getNumChildren(path.toNormalizedString());
        } catch (BaizeZkWrapException e) {
            handleException(e);
            return 0;
        }
    }

    @Override
    public List<String> listChildren(Path path) throws BaizeServiceCenterException {
        try {
            return zkClient.listChildren(path.toNormalizedString());
        } catch (BaizeZkWrapException e) {
            handleException(e);
            return null;
        }
    }

    @Override
    public boolean isExisted(Path path) throws BaizeServiceCenterException {
        try {
            return zkClient.isExisted(path.toNormalizedString());
        } catch (BaizeZkWrapException e) {
            handleException(e);
            return false;
        }
    }

    @Override
    public <T extends Instance> void persist(Path path, T value) throws BaizeServiceCenterException {
        try {
            // The Instance is serialized to a string first; the String overload below sends its
            // value as given.
            zkClient.persist(path.toNormalizedString(), SerializeUtils.serialize(value));
        } catch (BaizeZkWrapException e) {
            handleException(e);
        }
    }

    @Override
    public void persist(Path path, String value) throws BaizeServiceCenterException {
        try {
            zkClient.persist(path.toNormalizedString(), value);
        } catch (BaizeZkWrapException e) {
            handleException(e);
        }
    }

    @Override
    public <T extends Instance> void update(Path path, T value) throws BaizeServiceCenterException {
        try {
            // update writes new data to an existing path, while persist and persistEphemeral are
            // the create calls, the ephemeral one for nodes tied to the client's ZooKeeper
            // session.
            zkClient.update(path.toNormalizedString(), SerializeUtils.serialize(value));
        } catch (BaizeZkWrapException ex) {
            handleException(ex);
        }
    }

    @Override
    public void update(Path path, String value) throws BaizeServiceCenterException {
        try {
            zkClient.update(path.toNormalizedString(), value);
        } catch (BaizeZkWrapException ex) {
            handleException(ex);
        }
    }

    @Override
    public <T extends Instance> void persistEphemeral(Path path, T value) throws BaizeServiceCenterException {
        try {
            zkClient.persistEphemeral(path.toNormalizedString(), SerializeUtils.serialize(value));
        } catch (BaizeZkWrapException e) {
            handleException(e);
        }
    }

    @Override
    public void persistEphemeral(Path path, String value) throws BaizeServiceCenterException {
        try {
            zkClient.persistEphemeral(path.toNormalizedString(), value);
        } catch (BaizeZkWrapException e) {
            handleException(e);
        }
    }

    @Override
    public TransactionalRegistryCenterService transaction() {
        // Each call returns a new transaction with its own empty op list, built on the raw Curator
        // client, so its errors come from Curator and are not mapped by handleException.
        return new ZkTransactionalRegistryCenterService(zkClient.getRawClient());
    }

    @Override
    public void remove(Path path) throws BaizeServiceCenterException {
        try {
            zkClient.remove(path.toNormalizedString());
        } catch (BaizeZkWrapException e) {
            handleException(e);
        }
    }

    @Override
    public CloseableListener watch(Path path, DataChangedEventListener listener) throws BaizeServiceCenterException {
        try {
            // The returned CloseableListener comes from ZkClient; the overload below also takes an
            // executor for the callbacks.
            return zkClient.watch(path.toNormalizedString(), listener);
        } catch (BaizeZkWrapException e) {
            handleException(e);
            return null;
        }
    }

    @Override
    public CloseableListener watch(Path path, DataChangedEventListener listener, ExecutorService es) throws BaizeServiceCenterException {
        try {
            return zkClient.watch(path.toNormalizedString(), listener, es);
        } catch (BaizeZkWrapException e) {
            handleException(e);
            return null;
        }
    }

    @Override
    public CloseableListener registerConnectionStateListener(ConnectionStateListener listener) {
        // Not wrapped in a try, so whatever ZkClient throws during registration reaches the caller
        // unchanged.
        return zkClient.registerConnectionStateListener(listener);
    }

    @Override
    public CloseableListener registerConnectionStateListener(ConnectionStateListener listener,
                                                             ExecutorService es) {
        return zkClient.registerConnectionStateListener(listener, es);
    }

    @Override
    public void evictCacheData(Path cachePath) {
        // Takes the same normalized string form of the path that every other call uses.
        zkClient.evictCacheData(cachePath.toNormalizedString());
    }

    @Override
    public String getType() {
        return "zookeeper";
    }

    @Override
    public Properties getProperties() {
        return properties;
    }

    @Override
    public Configuration getConfiguration() {
        return configuration;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    private void handleException(BaizeZkWrapException e) throws BaizeServiceCenterException {
        // The message is empty, so all the detail is carried by the ZooKeeper error set as the
        // cause.
        throw new BaizeServiceCenterException("", e);
    }
}
