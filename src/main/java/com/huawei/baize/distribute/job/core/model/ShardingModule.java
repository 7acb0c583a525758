package com.huawei.baize.distribute.job.core.model;

import java.util.Locale;

public final class ShardingModule {

    public static final String ROOT = "sharding";

    private static final String ROOT_S_INSTANCE = ROOT + "/%s/instance";

    private static final String ROOT_S_RUNNING = ROOT + "/%s/running";

    private ShardingModule() {
    }

    /**
     * The node holding the id of the instance an item is assigned to, such as "sharding/0/instance".
     */
    public static String getShardRootSInstance(int item) {
        return String.format(Locale.ROOT, ROOT_S_INSTANCE, item);
    }

    /**
     * The node that exists while an item runs, such as "sharding/0/running".
     */
    public static String getShardRootSRunning(int item) {
        return String.format(Locale.ROOT, ROOT_S_RUNNING, item);
    }

    /**
     * Same node as getShardRootSRunning.
     */
    public static String getRunningModule(int item) {
        return getShardRootSRunning(item);
    }
}
