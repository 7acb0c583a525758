/*
 * Verticle base that runs tasks on its own Vert.x context, either on the event loop or as blocking
 * code on the worker pool. The executeBlocking variants make the caller wait on a one-shot latch
 * for the completion callback. They then turn interruption, a recorded task exception or a timeout
 * into BaizeTaskException, checked in that order. The execute variants return at once and leave
 * the outcome to the task's handlers.
 */
package com.huawei.baize.task.framework.vertx;

import com.huawei.baize.task.base.BaizeTaskException;
import com.huawei.baize.task.base.CompletableTask;
import com.huawei.baize.task.base.Task;
import com.huawei.baize.task.base.TaskExpEnum;

import io.vertx.core.AbstractVerticle;

import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.validation.constraints.NotNull;
import javax.xml.ws.Holder;

/**
 * Verticle实例
 */
public class VerticleInstance extends AbstractVerticle {
    // Verticle名称
    @NotNull
    protected final String name;

    // Verticle部署Id
    private String deployId = "";

    protected VertxInstance getVertxInstance() {
        // Returns the object stored in the deployment config under the shared key; the cast fails
        // if that value is of another type.
        return (VertxInstance) config().getValue(VertxConstant.VERTX_INST_KEY);
    }

    // 在Event-Loop上运行
    void runOnContext(Task task) {
        // The task runs later on this verticle's context thread, so the caller returns at once and
        // a failure is never thrown back to it.
        context.runOnContext(nul -> {
            try {
                task.run();
            } catch (Throwable exp) {
                // A throw goes to the task's exception handler if it has one; otherwise it is
                // recorded on the task.
                if (task.getExpHandler() != null) {
                    task.getExpHandler().accept(task, exp);
                } else {
                    task.addException(exp);
                }
            }
        });
    }

    // 在Worker-pool异步阻塞
    <R> R executeBlocking(CompletableTask<R> task, long timeOut) throws BaizeTaskException {
        CountDownLatch latch = new CountDownLatch(1);
        // The holder carries the result from the callback thread to the waiting caller. countDown
        // happening before await returns makes the stored value visible.
        Holder<R> result = new Holder<>();

        context.<R>executeBlocking(
            promise -> {
                // A throw from task.run fails the promise, so it shows up as res.failed() below.
                R ret = task.run();
                promise.complete(ret);
            },
            res -> {
                if (res.failed()) {
                    task.addException(res.cause());
                } else {
                    result.value = res.result();
                }

                latch.countDown();
            });

        boolean isInTime;
        try {
            // Waits at most timeOut ms. False means the callback had not yet run; the blocking
            // code keeps going and may still set the result later.
            isInTime = latch.await(timeOut, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ex) {
            throw new BaizeTaskException(TaskExpEnum.COMPLETABLE_TASK_INTERRUPT, task.toString());
        }

        // The failure check comes first. Example: with timeOut 100 and a failure recorded at 150
        // ms, await returns false at 100 before anything is recorded, so a timeout is reported.
        if (task.hasException()) {
            throw new BaizeTaskException(TaskExpEnum.COMPLETABLE_TASK_RUN_EXP,
                task.toString(),
                task.getException());
        }

        if (!isInTime) {
            throw new BaizeTaskException(TaskExpEnum.COMPLETABLE_TASK_TIME_EXCEED, task.toString());
        }

        return result.value;
    }

    <R> R executeBlocking(PromiseTask<R> task, long timeOut) throws BaizeTaskException {
        Holder<R> result = new Holder<>();

        CountDownLatch latch = new CountDownLatch(1);

        // The runner decides when the promise completes. If it neither completes nor fails it, the
        // callback never runs and the caller waits out the full timeout.
        context.executeBlocking(task::run,
            res -> {
                if (res.failed()) {
                    task.addException(res.cause());
                } else {
                    result.value = res.result();
                }

                latch.countDown();
            });

        boolean isInTime;
        try {
            isInTime = latch.await(timeOut, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ex) {
            throw new BaizeTaskException(TaskExpEnum.PROMISE_TASK_INTERRUPT, task.toString());
        }

        if (task.hasException()) {
            throw new BaizeTaskException(TaskExpEnum.PROMISE_TASK_RUN_EXP,
                task.toString(),
                task.getException());
        }

        if (!isInTime) {
            throw new BaizeTaskException(TaskExpEnum.PROMISE_TASK_TIME_EXCEED, task.toString());
        }

        return result.value;
    }

    <R> void execute(CompletableTask<R> task) {
        context.<R>executeBlocking(
            promise -> {
                R ret = task.run();
                promise.complete(ret);
            },
            res -> {
                if (res.failed()) {
                    task.addException(res.cause());
                    // A failure is both recorded on the task and passed to its exception handler.
                    task.expHandler(res.cause());
                } else {
                    task.rstHandler(res.result());
                }

                // Counting down after either outcome lets a batch that waits on a shared latch
                // move on; a task with no latch skips this.
                Optional.ofNullable(task.getLatch()).ifPresent(CountDownLatch::countDown);
            });
    }

    <R> void execute(PromiseTask<R> task) {
        // Unlike the CompletableTask form, a failure is not recorded on the task and no latch is
        // counted down.
        context.executeBlocking(
            task::run,
            res -> {
                if (res.failed()) {
                    task.expHandler(res.cause());
                } else {
                    task.rstHandler(res.result());
                }
            });
    }

    public String getName() {
        return name;
    }

    public String getDeployId() {
        return deployId;
    }

    /**
     * The deploy id stays empty until setDeployId is called.
     */
    public VerticleInstance(String name) {
        this.name = name;
    }

    public void setDeployId(String deployId) {
        this.deployId = deployId;
    }
}
