package com.huawei.baize.task.base;

import java.util.concurrent.CountDownLatch;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * <p>
 * 带返回值的任务。
 * <p>
 * runner 生成返回值，结果交由rstHandler处理，异常交由expHandler处理。
 * </p>
 *
 * @param <R> return type of runner result
 */
public class CompletableTask<R> extends TaskContext {
    /**
     * 主方法.
     */
    private final Function<CompletableTask<R>, R> runner;

    /** Handler method handling the runner result. */
    private final BiConsumer<CompletableTask<R>, R> resultHandler;

    /** Handler method handling the exception of runner run. */
    private final BiConsumer<CompletableTask<R>, Throwable> exceptionHandler;

    /** CompletableTask关联的countdownLatch. */
    private CountDownLatch latch;

    /**
     * 构造函数.
     *
     * @param name    task name
     * @param runner  主方法
     */
    public CompletableTask(String name, Function<CompletableTask<R>, R> runner) {
        // Both handlers stay null, so expHandler must not be called on a task built this way.
        this(name, runner, null, null);
    }

    /**
     * 构造函数.
     *
     * @param name           task name
     * @param runner         主方法
     * @param resultHandler  正常结果处理
     * @param expHandler     异常处理
     */
    public CompletableTask(String name,
            Function<CompletableTask<R>, R> runner,
            BiConsumer<CompletableTask<R>, R> resultHandler,
            BiConsumer<CompletableTask<R>, Throwable> expHandler) {
        super(name);
        this.runner = runner;
        this.resultHandler = resultHandler;
        this.exceptionHandler = expHandler;
    }

    /**
     * 执行MainMethod, thread safe.
     *
     * @return 返回执行结果
     */
    public R run() {
        // Locks on the runner, so tasks that share one runner function run one at a time. If the
        // runner throws, its runtime is still recorded and the running flag cleared.
        synchronized (runner) {
            runtimeBegin();
            try {
                return runner.apply(this);
            } finally {
                runtimeEnd();
            }
        }
    }

    /**
     * 异常处理方法运行.
     *
     * @param throwable 异常信息
     */
    public void expHandler(Throwable throwable) {
        // There is no catch here, so a failure inside the handler reaches the caller.
        this.exceptionHandler.accept(this, throwable);
    }

    /**
     * 正常结果处理方法运行.
     *
     * @param result result
     */
    public void rstHandler(R result) {
        try {
            // This runs after run(), so a handler failure is added to the last finished runtime,
            // which runtimeTmp still points to. A null handler fails here and is recorded the same
            // way.
            this.resultHandler.accept(this, result);
        } catch (Exception e) {
            // record the handler failure in the current runtime
            addException(e);
        }
    }

    public BiConsumer<CompletableTask<R>, R> getResultHandler() {
        return resultHandler;
    }

    public BiConsumer<CompletableTask<R>, Throwable> getExceptionHandler() {
        return exceptionHandler;
    }

    public void setLatch(CountDownLatch latch) {
        this.latch = latch;
    }

    public CountDownLatch getLatch() {
        return latch;
    }
}
