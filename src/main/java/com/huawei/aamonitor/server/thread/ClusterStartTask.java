/*
 * Publishes this node's cluster config to etcd: every key of the global persist-kv config goes
 * under the cluster root path, then this node's role is written with ip:port as its value. All
 * keys are put without a lease, so they do not expire. The combined write result becomes the
 * running flag of ClusterConfigs, so GlobalConfigs, LocalConfigs and AAMEtcdClient must be
 * initialised first.
 */
package com.huawei.aamonitor.server.thread;

import com.huawei.aamonitor.server.config.ClusterConfigs;
import com.huawei.aamonitor.server.config.GlobalConfigs;
import com.huawei.aamonitor.server.config.LocalConfigs;
import com.huawei.aamonitor.util.consts.AAMConst;
import com.huawei.aamonitor.util.etcd.AAMEtcdClient;
import com.huawei.aamonitor.util.log.LogbackUtil;

import java.util.Properties;

import org.apache.logging.log4j.Logger;

/**
 * 集群启动任务: writes the global config and this node's listener address under /monitor/cluster
 */
public final class ClusterStartTask {
    private static final Logger LOG = LogbackUtil.getInstance();

    private static final ClusterStartTask INSTANCE = new ClusterStartTask();

    private ClusterStartTask() {
    }

    public static ClusterStartTask getInstance() {
        return INSTANCE;
    }

    /**
     * Persists the global config and /monitor/cluster/<role> = ip:port (no lease); the cluster runs when all are
     * written
     */
    public void startClusterConfig() {
        boolean written = true;
        Properties persistKv = GlobalConfigs.INSTANCE.getPersistKv();
        for (String key : persistKv.stringPropertyNames()) {
            // Non-short-circuit &= keeps writing the remaining keys after a failure; running ends
            // true only if every write, including the role entry, succeeded.
            written &= AAMEtcdClient.INSTANCE.set(AAMConst.PATH_CLUSTER_ROOT + "/" + key,
                    persistKv.getProperty(key), 0);
        }
        written &= AAMEtcdClient.INSTANCE.set(AAMConst.PATH_CLUSTER_ROOT + "/" + LocalConfigs.getRole(),
                LocalConfigs.getIp() + ":" + LocalConfigs.getPort(), 0);

        ClusterConfigs.getInstance().setRunning(written);
        LOG.info("cluster config of {} started: {}", LocalConfigs.getRole(), written);
    }
}
