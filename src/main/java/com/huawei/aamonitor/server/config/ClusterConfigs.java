package com.huawei.aamonitor.server.config;

/**
 * 集群状态: running once this node has started its cluster config
 */
public final class ClusterConfigs {
    private static final ClusterConfigs INSTANCE = new ClusterConfigs();

    private volatile boolean running;

    private ClusterConfigs() {
    }

    public static ClusterConfigs getInstance() {
        return INSTANCE;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }
}
