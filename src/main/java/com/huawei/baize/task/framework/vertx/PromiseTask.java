/*
 * Task whose runner is handed a Vert.x Promise and must complete or fail it itself. Optional
 * callbacks receive the outcome. VerticleInstance uses run as the blocking code of
 * executeBlocking. In the fire-and-forget path it then calls rstHandler or expHandler with the
 * outcome.
 */
package com.huawei.baize.task.framework.vertx;

import com.huawei.baize.task.base.TaskContext;

import io.vertx.core.Promise;

import java.util.function.BiConsumer;

import lombok.NonNull;

/**
 * 可完成Promise任务
 *
 */
public class PromiseTask<R> extends TaskContext {
    private final BiConsumer<PromiseTask<R>, Promise<R>> runner;

    private final BiConsumer<PromiseTask<R>, R> resultHandler;

    private final BiConsumer<PromiseTask<R>, Throwable> exceptionHandler;

    public PromiseTask(String name, @NonNull BiConsumer<PromiseTask<R>, Promise<R>> runner) {
        // Both handlers stay null. The blocking executeBlocking path never calls them, but execute
        // does.
        this(name, runner, null, null);
    }

    public PromiseTask(String name,
                       BiConsumer<PromiseTask<R>, Promise<R>> runner,
                       BiConsumer<PromiseTask<R>, R> resultHandler,
                       BiConsumer<PromiseTask<R>, Throwable> exceptionHandler) {

        super(name);

        this.runner = runner;
        this.resultHandler = resultHandler;
        this.exceptionHandler = exceptionHandler;
    }

    public void run(Promise<R> promise) {
        // Locking on the runner object keeps runs that share one runner from overlapping. If the
        // runner throws, runtimeEnd is not reached.
        synchronized (runner) {
            runtimeBegin();

            runner.accept(this, promise);

            runtimeEnd();
        }
    }

    public void expHandler(Throwable throwable) {
        // Unlike rstHandler, an exception thrown by this handler propagates to the caller.
        exceptionHandler.accept(this, throwable);
    }

    public void rstHandler(R result) {
        try {
            resultHandler.accept(this, result);
        } catch (Exception ex) {
            // A throwing result handler is recorded on the task instead of escaping into the
            // Vert.x callback.
            addException(ex);
        }
    }

    public BiConsumer<PromiseTask<R>, R> getResultHandler() {
        return resultHandler;
    }

    public BiConsumer<PromiseTask<R>, Throwable> getExceptionHandler() {
        return exceptionHandler;
    }
}
