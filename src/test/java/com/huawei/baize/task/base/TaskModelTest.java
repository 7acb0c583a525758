/*
 * Exercises the per-run bookkeeping of Task and the result handler of CompletableTask. Each run
 * records a TaskRuntime, and only the newest RUNTIME_MAX_SIZE runtimes are kept. Pending
 * exceptions and the interrupt flag live on the current runtime, so starting a new run clears
 * both. A CompletableTask whose result handler throws keeps that exception on the task instead of
 * letting it escape.
 */
package com.huawei.baize.task.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Task model, runtime history, exceptions and interrupt flag.
 */
class TaskModelTest {
    @Test
    void runsKeepTheLastFourRuntimesWithExceptionsAndInterrupt() {
        List<Thread> threads = new ArrayList<>();
        // The body records the thread it runs on and stores the run count as task data, so after
        // five runs getData("runs") reads 5.
        Task task = new Task("model", t -> {
            threads.add(Thread.currentThread());
            t.putData("runs", threads.size());
        });
        assertTrue(task.getId().matches("task-\\d+"));
        assertNull(task.getLastRuntime());
        assertEquals(0, task.getAllTaskRunTime().count());

        for (int i = 0; i < 5; i++) {
            task.run();
        }
        assertEquals(5, task.getData("runs"));
        List<TaskRuntime> history = task.getAllTaskRunTime().collect(Collectors.toList());
        // Five runs against the cap leave RUNTIME_MAX_SIZE entries, and the test takes index 3 as
        // the newest, which makes four the cap here.
        assertEquals(TaskContext.RUNTIME_MAX_SIZE, history.size());
        TaskRuntime last = task.getLastRuntime();
        assertSame(history.get(3), last);
        // run() executes on the caller's thread, so the runtime records the test thread and a run
        // time equal to end minus start.
        assertSame(Thread.currentThread(), last.getThread());
        assertTrue(last.getEndTime() >= last.getStartTime());
        assertEquals(last.getEndTime() - last.getStartTime(), last.getRunTime());

        // exceptions queue on the current runtime, oldest first
        IllegalStateException first = new IllegalStateException("first");
        task.addException(first);
        task.addException(new IllegalStateException("second"));
        assertEquals(2, task.getExceptions().count());
        // getException removes and returns the oldest pending exception. After the two calls here
        // the queue is empty, and a third call throws IndexOutOfBoundsException.
        assertSame(first, task.getException());
        assertTrue(task.hasException());
        task.getException();
        assertFalse(task.hasException());
        assertThrows(IndexOutOfBoundsException.class, task::getException);

        task.setInterrupt();
        assertTrue(task.isNeedInterrupt());
        // a new run starts a fresh runtime: no interrupt, no pending exceptions
        task.run();
        assertFalse(task.isNeedInterrupt());
        assertFalse(task.hasException());
    }

    @Test
    void completableTaskRecordsAFailingResultHandler() {
        CompletableTask<String> task = new CompletableTask<>("completable", t -> "done",
            (t, r) -> {
                throw new IllegalStateException("handler " + r);
            }, (t, e) -> { });
        String result = task.run();
        // rstHandler passes the result to the result handler. The handler's IllegalStateException
        // is not rethrown; it is queued on the task with the message "handler done".
        task.rstHandler(result);
        assertEquals("handler done", task.getException().getMessage());

        BaizeTaskException exp = new BaizeTaskException(TaskExpEnum.COMPLETABLE_TASK_RUN_EXP, "boom");
        // The exception's string form includes the description of its category.
        assertTrue(exp.toString().contains(TaskExpEnum.COMPLETABLE_TASK_RUN_EXP.getDescription()));
    }
}
