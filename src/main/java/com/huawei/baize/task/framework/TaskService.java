/*
 * Exposes task execution and messaging as a service by forwarding every call to a
 * VertxFrameworkDelegate. One of the two processAfterConstruction methods must create the delegate
 * before any other method is used; until then the field is null. Synchronous runTask calls require
 * tasks without handlers and return the result directly. runTaskHandler calls require both
 * handlers and return before the result arrives.
 */
package com.huawei.baize.task.framework;

import com.huawei.baize.base.common.Conditions;
import com.huawei.baize.framework.base.BaizeService;
import com.huawei.baize.task.base.BaizeTaskException;
import com.huawei.baize.task.base.CompletableTask;
import com.huawei.baize.task.base.Task;
import com.huawei.baize.task.framework.vertx.PromiseTask;
import com.huawei.baize.task.framework.vertx.VertxConstant;
import com.huawei.baize.task.framework.vertx.VertxFrameworkDelegate;

import io.vertx.core.VertxOptions;

import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javax.annotation.Nullable;

import lombok.NonNull;

public class TaskService implements BaizeService {
    /**
     * Set exactly once by processAfterConstruction; a second initialization fails the duplicate
     * check.
     */
    private VertxFrameworkDelegate delegate;

    /**
     * Runs the task on the event loop and returns nothing, so no result or failure reaches the
     * caller.
     */
    public void runTask(@NonNull Task task) {
        delegate.runTaskOnEventLoop(task);
    }

    /**
     * Both handlers must be null because the result is returned to the caller, who blocks until it
     * arrives or the timeout expires.
     */
    public <R> R runTask(@NonNull CompletableTask<R> task) throws BaizeTaskException {
        Conditions.requireArgument(task.getResultHandler() == null);
        Conditions.requireArgument(task.getExceptionHandler() == null);

        // Default timeout is TASK_RUN_DEFAULT_EXCEED_TIME = 30000; the two-argument overload passes
        // the caller's timeOut instead.
        return delegate.executeBlocking(task, VertxConstant.TASK_RUN_DEFAULT_EXCEED_TIME);
    }

    /**
     * The caller's timeOut is passed to executeBlocking unchanged.
     */
    public <R> R runTask(@NonNull CompletableTask<R> task, long timeOut) throws BaizeTaskException {
        Conditions.requireArgument(task.getResultHandler() == null);
        Conditions.requireArgument(task.getExceptionHandler() == null);

        return delegate.executeBlocking(task, timeOut);
    }

    /**
     * PromiseTask counterpart of the blocking call, with the same handler rules and the same
     * default timeout.
     */
    public <R> R runTask(@NonNull PromiseTask<R> task) throws BaizeTaskException {
        Conditions.requireArgument(task.getResultHandler() == null);
        Conditions.requireArgument(task.getExceptionHandler() == null);

        return delegate.executeBlocking(task, VertxConstant.TASK_RUN_DEFAULT_EXCEED_TIME);
    }

    public <R> R runTask(@NonNull PromiseTask<R> task, long timeOut) throws BaizeTaskException {
        Conditions.requireArgument(task.getResultHandler() == null);
        Conditions.requireArgument(task.getExceptionHandler() == null);

        return delegate.executeBlocking(task, timeOut);
    }

    /**
     * Objects.requireNonNull throws NullPointerException when either handler is missing, before
     * anything is scheduled.
     */
    public <R> void runTaskHandler(@NonNull CompletableTask<R> task) {
        Objects.requireNonNull(task.getResultHandler());
        Objects.requireNonNull(task.getExceptionHandler());

        delegate.execute(task);
    }

    /**
     * Every task needs both handlers. An empty list passes the check, because allMatch is true on
     * an empty stream. The boolean result, maxOccurs and fastFail are handled entirely by the
     * delegate.
     */
    public <R> boolean runTaskHandler(@NonNull List<CompletableTask<R>> taskList, int maxOccurs, boolean fastFail) {
        Conditions.requireArgument(taskList.stream().allMatch(task -> (task.getResultHandler() != null && task.getExceptionHandler() != null)));

        return delegate.execute(taskList, maxOccurs, fastFail);
    }

    public <R> void runTaskHandler(@NonNull PromiseTask<R> task) {
        Objects.requireNonNull(task.getResultHandler());
        Objects.requireNonNull(task.getExceptionHandler());

        delegate.execute(task);
    }

    /**
     * Passes a null ack handler, so the sender receives no acknowledgement callback.
     */
    public void send(@NonNull String msgId, @NonNull Object data) {
        delegate.send(msgId, data, null);
    }

    public void send(@NonNull String msgId, @NonNull Object data, @Nullable BiConsumer<Object, Exception> ackHandler) {
        delegate.send(msgId, data, ackHandler);
    }

    public void registerMsgHandler(@NonNull String msgId, Function<Object, Object> handler) {
        delegate.register(msgId, handler, true);
    }

    /**
     * Identical to registerMsgHandler except that it passes false instead of true to register.
     */
    public void registerComplexMsgHandler(@NonNull String msgId, Function<Object, Object> handler) {
        delegate.register(msgId, handler, false);
    }

    /**
     * Starts from default VertxOptions and overrides only the pool sizes present in properties.
     * For example, if only the worker pool size is set to 40, the event loop pool size keeps its
     * default.
     */
    @Override
    public void processAfterConstruction(Properties properties) {
        // 1.args contain check
        Conditions.requireArgument(delegate == null, "delegate init duplicated");

        // 2.build vertxOptions copy the basic args
        VertxOptions vertxOptions = new VertxOptions();
        // number of the eventLoop threads
        if(properties.containsKey(VertxConstant.EVENT_LOOP_POOL_SIZE)){
            // Integer.parseInt throws NumberFormatException for a non-numeric value, which aborts
            // initialization.
            int eventLoopPoolSize = Integer.parseInt(properties.getProperty(VertxConstant.EVENT_LOOP_POOL_SIZE));
            vertxOptions.setEventLoopPoolSize(eventLoopPoolSize);
        }

        // number of WorkerThread Pool
        if(properties.containsKey(VertxConstant.WORKER_POOL_SIZE)){
            int workerPoolSize = Integer.parseInt(properties.getProperty(VertxConstant.WORKER_POOL_SIZE));
            vertxOptions.setWorkerPoolSize(workerPoolSize);
        }

        // Assigned last, so a parse failure above leaves delegate null and initialization can be
        // retried.
        this.delegate = new VertxFrameworkDelegate(vertxOptions);
    }

    @Override
    public void processAfterConstruction() {
        // 1.args contain check
        Conditions.requireArgument(delegate == null, "delegate init duplicated");

        // 2.build the vertx container
        this.delegate = new VertxFrameworkDelegate(null);
    }
}
