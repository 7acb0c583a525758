/*
 * Shared names and limits for the Vert.x layer: option keys, default instance and verticle names,
 * the event-bus address for messages, and the digest codec name. It also holds the pool-size
 * bounds that VertxFrameworkDelegate checks and a default run timeout in milliseconds. The default
 * delivery options name the digest codec, so messages sent with them are encoded by
 * MsgDigestCodec.
 */
package com.huawei.baize.task.framework.vertx;

import io.vertx.core.eventbus.DeliveryOptions;

/**
 * Vertx常量
 *
 */
public final class VertxConstant {
    // 任务运行最长超时时间(ms)
    public static final long TASK_RUN_DEFAULT_EXCEED_TIME = 30000L;

    // Vertx参数
    // Vertx事件池大小
    public static final String EVENT_LOOP_POOL_SIZE = "eventLoopPoolSize";

    // Vertx工作池大小
    public static final String WORKER_POOL_SIZE = "workerPoolSize";

    // 默认Vertx名称
    static final String VERTX_DEFAULT_NAME = "default-Vertx";

    // 默认Verticle名称前缀
    static final String VERTICLE_DEFAULT_NAME = "default-Verticle-";

    // Vertx实例Key
    static final String VERTX_INST_KEY = "VertxInstance";

    // 部署失败
    static final String DEPLOYED_FAIL = "Deployed-fail";

    // 消息监听Verticle
    static final String VERTICLE_MSG_LISTENER = "msg-listener-verticle";

    // 消息地址
    static final String MSG_ADDRESS = "com.huawei.baize.task.msg";

    // 默认消息摘要编解码器
    static final String DFT_MSG_DIGEST_CODEC = "MsgDigestCodec";

    // 可用eventLoopPoolSize最小值
    static final int EVENT_LOOP_POOL_SIZE_MIN = 1;

    // 可用eventLoopPoolSize最大值
    static final int EVENT_LOOP_POOL_SIZE_MAX = 1024;

    // 可用workerPoolSize最小值
    static final int WORKER_POOL_SIZE_MIN = 1;

    // 可用workerPoolSize最大值
    static final int WORKER_POOL_SIZE_MAX = 1024;

    // 默认DeliveryOptions
    static final DeliveryOptions DFT_DELIVERY_OPTIONS = new DeliveryOptions()
            .setCodecName(VertxConstant.DFT_MSG_DIGEST_CODEC);

    /**
     * Holds only static members and is not instantiated.
     */
    private VertxConstant() {
    }
}
