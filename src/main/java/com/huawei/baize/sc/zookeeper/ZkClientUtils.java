package com.huawei.baize.sc.zookeeper;

import com.huawei.baize.sc.zookeeper.configuration.ZkProperties;
import com.huawei.baize.sc.zookeeper.configuration.ZkPropertiesEnum;
import com.huawei.baize.sc.zookeeper.exception.BaizeZkWrapException;
import com.huawei.baize.sc.zookeeper.exception.ZkExceptionHandler;
import com.huawei.baize.servicecenter.base.configuration.Configuration;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.api.ACLProvider;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.data.ACL;

/**
 * Builds and starts Curator clients from the registry configuration and ZkProperties.
 */
public final class ZkClientUtils {
    private static final String DIGEST_SCHEME = "digest";

    private ZkClientUtils() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Builds, starts and wraps a client. A client that does not connect is closed.
     *
     * @param config connect string and namespace
     * @param zkProperties retry, timeout and digest settings
     * @return a connected client
     * @throws BaizeZkWrapException when the client does not connect in time
     */
    public static ZkClient getZookeeperClient(Configuration config, ZkProperties zkProperties)
        throws BaizeZkWrapException {
        CuratorFramework client = buildCuratorClient(config, zkProperties);
        try {
            initCuratorClient(client, zkProperties);
        } catch (BaizeZkWrapException e) {
            client.close();
            throw e;
        }
        return new ZkClient(client);
    }

    /**
     * Builds a client that is not started yet. A timeout of 0 keeps Curator's default, and a
     * non-empty digest ("user:password") is sent as auth and locks created nodes to their creator.
     *
     * @param config connect string and namespace
     * @param zkProperties retry, timeout and digest settings
     * @return the client
     */
    public static CuratorFramework buildCuratorClient(Configuration config, ZkProperties zkProperties) {
        int baseSleepTimeMs = zkProperties.getValue(ZkPropertiesEnum.RETRY_BASE_SLEEP_TIME_MS);
        int maxRetries = zkProperties.getValue(ZkPropertiesEnum.MAX_RETRIES);
        int maxSleepTimeMs = zkProperties.getValue(ZkPropertiesEnum.RETRY_MAX_SLEEP_TIME_MS);
        CuratorFrameworkFactory.Builder builder = CuratorFrameworkFactory.builder()
            .connectString(config.getConnectString())
            .retryPolicy(new ExponentialBackoffRetry(baseSleepTimeMs, maxRetries, maxSleepTimeMs))
            .namespace(config.getNamespace());
        int sessionTimeoutMs = zkProperties.getValue(ZkPropertiesEnum.SESSION_TIMEOUT_MS);
        if (sessionTimeoutMs != 0) {
            builder.sessionTimeoutMs(sessionTimeoutMs);
        }
        int connectionTimeoutMs = zkProperties.getValue(ZkPropertiesEnum.CONNECTION_TIMEOUT_MS);
        if (connectionTimeoutMs != 0) {
            builder.connectionTimeoutMs(connectionTimeoutMs);
        }
        String digest = zkProperties.getValue(ZkPropertiesEnum.DIGEST);
        if (!StringUtils.isEmpty(digest)) {
            builder.authorization(DIGEST_SCHEME, digest.getBytes(StandardCharsets.UTF_8)).aclProvider(new ACLProvider() {
                @Override
                public List<ACL> getDefaultAcl() {
                    return ZooDefs.Ids.CREATOR_ALL_ACL;
                }

                @Override
                public List<ACL> getAclForPath(String path) {
                    return ZooDefs.Ids.CREATOR_ALL_ACL;
                }
            });
        }
        return builder.build();
    }

    /**
     * Starts the client and waits for the connection, at most retryBaseSleepTimeMs * maxRetries.
     *
     * @param client client to start
     * @param zkProperties retry settings
     * @throws BaizeZkWrapException when the client is not connected in time
     */
    public static void initCuratorClient(CuratorFramework client, ZkProperties zkProperties)
        throws BaizeZkWrapException {
        int baseSleepTimeMs = zkProperties.getValue(ZkPropertiesEnum.RETRY_BASE_SLEEP_TIME_MS);
        int maxRetries = zkProperties.getValue(ZkPropertiesEnum.MAX_RETRIES);
        client.start();
        boolean isConnected = false;
        try {
            isConnected = client.blockUntilConnected(baseSleepTimeMs * maxRetries, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            ZkExceptionHandler.handleException(e);
        }
        if (!isConnected) {
            throw new BaizeZkWrapException("Zookeeper connection timed out: " + client.getZookeeperClient().getCurrentConnectionString());
        }
    }
}
