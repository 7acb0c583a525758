/*
 * Public entry point that keeps named VertxInstance objects; the constructor creates just the
 * default one, and every call is forwarded to it. Options are checked first: both pool sizes must
 * lie in 1..1024, enforced with Conditions.requireArgument. Task calls pick an available verticle
 * per call and use its event-loop, blocking or fire-and-forget methods. register and send go to
 * the default instance's message handling. The list form of execute runs tasks in batches of at
 * most maxOccurs and waits for each batch before starting the next.
 */
package com.huawei.baize.task.framework.vertx;

import com.huawei.baize.base.common.Conditions;
import com.huawei.baize.task.base.BaizeTaskException;
import com.huawei.baize.task.base.CompletableTask;
import com.huawei.baize.task.base.Task;

import io.vertx.core.VertxOptions;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import lombok.NonNull;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Vertx代理
 */
public class VertxFrameworkDelegate {
    // Vertx实例
    private final Map<String, VertxInstance> vertxInstanceMap = new ConcurrentHashMap<>();

    /**
     * A null argument means Vert.x default options, which are then validated the same way as
     * supplied ones.
     */
    public VertxFrameworkDelegate(@Nullable VertxOptions vertxOptions) {
        // 配置校验
        VertxOptions vx = Optional.ofNullable(vertxOptions).orElse(new VertxOptions());

        // event-loop size check
        int eventLoopPoolSize = vx.getEventLoopPoolSize();
        Conditions.requireArgument(
            eventLoopPoolSize <= VertxConstant.EVENT_LOOP_POOL_SIZE_MAX
                && eventLoopPoolSize >= VertxConstant.EVENT_LOOP_POOL_SIZE_MIN,
            "eventLoopPoolSize=%d invalid",
            eventLoopPoolSize);

        // worker-pool size check
        int workerPoolSize = vx.getWorkerPoolSize();
        Conditions.requireArgument(
            workerPoolSize <= VertxConstant.WORKER_POOL_SIZE_MAX
                && workerPoolSize >= VertxConstant.WORKER_POOL_SIZE_MIN,
            "workerPoolSize=%d invalid",
            workerPoolSize);

        // 默认Vertx实例
        createVertxInstance(VertxConstant.VERTX_DEFAULT_NAME, vx);
    }

    /**
     * Returns at once; failures go to the task's exception handler or are recorded on the task.
     */
    public void runTaskOnEventLoop(Task task) {
        getAvailVerticle().runOnContext(task);
    }

    // 在Worker-pool异步阻塞(同步执行)
    public <R> R executeBlocking(@NonNull CompletableTask<R> task,
                                 long timeOutMs) throws BaizeTaskException {
        return getAvailVerticle().executeBlocking(task, timeOutMs);
    }

    // 在Worker-pool异步阻塞(同步执行)
    public <R> R executeBlocking(@NonNull PromiseTask<R> task,
                                 long timeOutMs) throws BaizeTaskException {
        return getAvailVerticle().executeBlocking(task, timeOutMs);
    }

    // 在Worker-pool异步阻塞(异步执行)
    public <R> void execute(@NonNull CompletableTask<R> task) {
        getAvailVerticle().execute(task);
    }

    // 在Worker-pool异步阻塞(异步执行)
    // 注意taskList为同类型
    public <R> boolean execute(@NonNull List<CompletableTask<R>> taskList,
                               int maxOccurs,
                               boolean fastFail) {
        // Example: 5 tasks with maxOccurs 2 run as batches of 2, 2 and 1, each batch sharing a
        // fresh latch that each finished task counts down once.
        List<CompletableTask<R>> list = taskList;

        while (CollectionUtils.isNotEmpty(list)) {
            // maxOccurs must be at least 1 for the loop to advance. With 0 each batch is empty and
            // nothing is ever skipped.
            int occurs = Math.min(CollectionUtils.size(list), maxOccurs);

            List<CompletableTask<R>> currentList = list.stream()
                .limit(occurs)
                .collect(Collectors.toList());

            // 完成量计数器
            CountDownLatch latch = new CountDownLatch(occurs);
            // The latch must be attached before submission, because execute counts it down in its
            // completion callback.
            currentList.forEach(task -> task.setLatch(latch));

            // 异步提交
            currentList.forEach(task -> getAvailVerticle().execute(task));

            // 等待本批任务全部完成
            try {
                // Waits with no time limit until every task in the batch has completed.
                latch.await();
            } catch (InterruptedException ex) {
                // Returns false on interruption; tasks already submitted keep running.
                return false;
            }

            // 快速失败
            if (fastFail && currentList.stream()
                .anyMatch(
                    task -> task.hasException() || task.isNeedInterrupt())) {

                // With fastFail, a failed task or one flagged to interrupt stops the run before
                // later batches start; the rest of its own batch has already finished.
                return false;
            }

            // Drops the finished batch by building a new list, so the caller's list is never
            // modified.
            list = list.stream().skip(occurs).collect(Collectors.toList());
        }

        // Also reached when tasks failed, as long as fastFail is off.
        return true;
    }

    // 在Worker-pool异步阻塞(异步执行)
    public <R> void execute(@NonNull PromiseTask<R> task) {
        getAvailVerticle().execute(task);
    }

    // 注册消息处理
    public void register(@NonNull String msgId,
                         Function<Object, Object> handler,
                         boolean isSimple) {
        // Handlers are always kept on the default instance, the same one send uses.
        getDefaultVertxInstance().putMsgTaskContext(msgId, handler, isSimple);
    }

    // 发送消息
    public void send(@NonNull String msgId,
                     @NonNull Object data,
                     @Nullable BiConsumer<Object, Exception> ackHandler) {
        getDefaultVertxInstance().send(msgId, data, ackHandler);
    }

    // 获取默认Vertx实例
    private VertxInstance getDefaultVertxInstance() {
        return vertxInstanceMap.get(VertxConstant.VERTX_DEFAULT_NAME);
    }

    // 获取可用Verticle实例
    private VerticleInstance getAvailVerticle() {
        return getDefaultVertxInstance().getAvailVerticle();
    }

    // 构造Vertx实例
    private void createVertxInstance(@NonNull String name,
                                     @NonNull VertxOptions vertxOptions) {
        Conditions.requireArgument(StringUtils.isNotBlank(name), "name is blank");
        // Rejects a name already present in the map.
        Conditions.requireArgument(vertxInstanceMap.get(name) == null, "name %s is conflict", name);

        // 创建Vertx实例
        VertxInstance vertxInstance = new VertxInstance(name, vertxOptions);

        // 初始化可用的Verticle实例
        VertxOptions vtxOptions = vertxInstance.getVertxOptions();

        // Passes the larger of the two pool sizes; for example, 8 event-loop and 20 worker threads
        // give 20.
        vertxInstance.initAvailVerticles(
            Math.max(vtxOptions.getEventLoopPoolSize(), vtxOptions.getWorkerPoolSize()));

        // Stored only after its verticles are initialised, so any instance found in the map
        // already has them.
        vertxInstanceMap.put(vertxInstance.getName(), vertxInstance);
    }
}
