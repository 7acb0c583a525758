/*
 * Drives task running and message acks through two TaskService instances, both static and shared
 * by every test. One is the instance hosted by BaizeServiceBox with two event loops and four
 * workers; the other is built directly with one event loop and one worker. A plain Task runs
 * fire-and-forget on an event loop. The blocking runTask runs a CompletableTask on a worker and
 * returns its result, or waits a bounded time for a PromiseTask. runTaskHandler returns at once
 * and hands results and errors to the task's handlers, alone or as a batch with limited
 * concurrency. Messages are sent by id to registered handlers, and each send is acked through a
 * callback with either a reply or an exception.
 */
package com.huawei.baize.task.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.baize.framework.base.BaizeServiceBox;
import com.huawei.baize.framework.base.BaizeServiceConfig;
import com.huawei.baize.task.base.BaizeTaskException;
import com.huawei.baize.task.base.CompletableTask;
import com.huawei.baize.task.base.Task;
import com.huawei.baize.task.base.TaskExpEnum;
import com.huawei.baize.task.framework.vertx.PromiseTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Tasks and messages with ack through the TaskService the service box hosts.
 */
class TaskServiceTest {
    /**
     * Box-hosted service, looked up once in hostService and used by most tests.
     */
    private static TaskService service;

    /** One verticle, as a job with a thread pool size of 1 has: its event-loop tasks share a context. */
    private static final TaskService oneVerticle = new TaskService();

    @BeforeAll
    static void hostService() {
        // the box starts once per JVM; if another test started it, that first init stands
        BaizeServiceBox.init(BaizeServiceConfig.create()
            .put("taskService.eventLoopPoolSize", "2")
            .put("taskService.workerPoolSize", "4"));
        // getService yields an Optional, so orElseThrow fails the whole class if the box hosts no
        // TaskService.
        service = BaizeServiceBox.getService(TaskService.class).orElseThrow();
        Properties props = new Properties();
        props.setProperty("eventLoopPoolSize", "1");
        props.setProperty("workerPoolSize", "1");
        // processAfterConstruction configures this instance straight from Properties, without the
        // box: one event loop and one worker.
        oneVerticle.processAfterConstruction(props);
    }

    @Test
    void runsTasksOnTheEventLoopAndTheWorkerPool() throws Exception {
        CompletableFuture<String> onLoop = new CompletableFuture<>();
        service.runTask(new Task("loop", t -> onLoop.complete(Thread.currentThread().getName())));
        // A plain Task is dispatched to a Vert.x event-loop thread, recognized here by its
        // thread-name prefix.
        assertTrue(onLoop.get(5, TimeUnit.SECONDS).startsWith("vert.x-eventloop"));

        // two failing tasks in flight with a healthy one on one verticle: each handler gets its own result
        String[] names = {"fail-1", "fail-2", "ok"};
        List<CompletableFuture<Object>> outcomes = new ArrayList<>();
        for (String name : names) {
            CompletableFuture<Object> outcome = new CompletableFuture<>();
            outcomes.add(outcome);
            // Each body sleeps 50 ms, so all three are in flight on the single event loop
            // together. The failing tasks complete their future through the error handler with the
            // exception message, so future i must hold names[i]: "fail-1", "fail-2", then "ok"
            // from the body.
            oneVerticle.runTask(new Task(name, t -> {
                sleep(50);
                if (name.contains("fail")) {
                    throw new IllegalStateException(name);
                }
                outcome.complete(name);
            }, (t, e) -> outcome.complete(e.getMessage())));
        }
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], outcomes.get(i).get(5, TimeUnit.SECONDS));
        }

        CompletableTask<String> blocking = new CompletableTask<>("block", t -> Thread.currentThread().getName());
        // The blocking form runs the body on a Vert.x worker thread, returns its value and records
        // exactly one runtime.
        assertTrue(service.runTask(blocking).startsWith("vert.x-worker"));
        assertEquals(1, blocking.getAllTaskRunTime().count());

        // The overload with a timeout waits up to 5000 ms for the promise; completing it with
        // "promised" makes that the return value.
        assertEquals("promised", service.runTask(new PromiseTask<String>("promise", (t, p) -> p.complete("promised")), 5000));
    }

    @Test
    void tasksSubmittedAtOnceAllFindAVerticle() throws Exception {
        // more submitters at once than the one verticle: none finds the pool empty
        CountDownLatch ran = new CountDownLatch(4 * 500);
        // Four submitter threads each send 500 tasks, 2000 in all, matching the latch count. Every
        // task must run within 10 seconds.
        ExecutorService submitters = Executors.newFixedThreadPool(4);
        try {
            List<Future<?>> sent = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                sent.add(submitters.submit(() -> {
                    for (int n = 0; n < 500; n++) {
                        oneVerticle.runTask(new Task("at-once", t -> ran.countDown()));
                    }
                }));
            }
            for (Future<?> each : sent) {
                // Future.get rethrows any exception a submitter hit inside runTask, which fails
                // the test.
                each.get(10, TimeUnit.SECONDS);
            }
            assertTrue(ran.await(10, TimeUnit.SECONDS));
        } finally {
            submitters.shutdown();
        }
    }

    @Test
    void blockingTasksReportFailureAndTimeout() {
        BaizeTaskException failed = assertThrows(BaizeTaskException.class,
            () -> service.runTask(new CompletableTask<String>("fail", t -> {
                throw new IllegalStateException("run");
            })));
        // A throwing body is wrapped in BaizeTaskException with category COMPLETABLE_TASK_RUN_EXP,
        // and the original exception is kept as the cause.
        assertEquals(TaskExpEnum.COMPLETABLE_TASK_RUN_EXP, failed.getCategory());
        assertEquals("run", failed.getCause().getMessage());

        BaizeTaskException late = assertThrows(BaizeTaskException.class,
            () -> service.runTask(new CompletableTask<String>("slow", t -> sleep(300)), 50));
        assertEquals(TaskExpEnum.COMPLETABLE_TASK_TIME_EXCEED, late.getCategory());

        BaizeTaskException promiseFailed = assertThrows(BaizeTaskException.class,
            () -> service.runTask(new PromiseTask<String>("pfail", (t, p) -> p.fail("refused")), 5000));
        assertEquals(TaskExpEnum.PROMISE_TASK_RUN_EXP, promiseFailed.getCategory());

        BaizeTaskException neverDone = assertThrows(BaizeTaskException.class,
            () -> service.runTask(new PromiseTask<String>("pnever", (t, p) -> { }), 50));
        assertEquals(TaskExpEnum.PROMISE_TASK_TIME_EXCEED, neverDone.getCategory());

        // the blocking form takes no handlers, the handler form needs both
        assertThrows(IllegalArgumentException.class, () -> service.runTask(
            new CompletableTask<String>("with-handlers", t -> "x", (t, r) -> { }, (t, e) -> { })));
        assertThrows(NullPointerException.class,
            () -> service.runTaskHandler(new CompletableTask<String>("no-handlers", t -> "x")));
    }

    @Test
    void asyncTasksCallTheirHandlers() throws Exception {
        CompletableFuture<Integer> result = new CompletableFuture<>();
        // runTaskHandler does not return the value: the success handler receives 7 and completes
        // the future with it.
        service.runTaskHandler(new CompletableTask<Integer>("async", t -> 7,
            (t, r) -> result.complete(r), (t, e) -> result.completeExceptionally(e)));
        assertEquals(7, result.get(5, TimeUnit.SECONDS));

        CompletableFuture<Throwable> failure = new CompletableFuture<>();
        // For a PromiseTask, p.fail routes to the error handler with "nope" as the message.
        service.runTaskHandler(new PromiseTask<Integer>("pasync", (t, p) -> p.fail("nope"),
            (t, r) -> failure.complete(null), (t, e) -> failure.complete(e)));
        assertEquals("nope", failure.get(5, TimeUnit.SECONDS).getMessage());
    }

    @Test
    void batchRunsAtMostMaxOccursAtOnceAndFailsFast() {
        AtomicInteger running = new AtomicInteger();
        AtomicInteger peak = new AtomicInteger();
        AtomicInteger sum = new AtomicInteger();
        List<CompletableTask<Integer>> batch = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            int n = i;
            batch.add(new CompletableTask<>("batch-" + i, t -> {
                // peak keeps the highest number of bodies running at once. Holding each slot for
                // 50 ms makes overlapping runs show up in it.
                peak.accumulateAndGet(running.incrementAndGet(), Math::max);
                sleep(50);
                running.decrementAndGet();
                return n;
            }, (t, r) -> sum.addAndGet(r), (t, e) -> { }));
        }
        // With a limit of 2, the five tasks run at most two at a time. The true return goes with
        // every task succeeding, and the success handler has summed 1+2+3+4+5 = 15.
        assertTrue(service.runTaskHandler(batch, 2, true));
        assertEquals(15, sum.get());
        assertTrue(peak.get() <= 2);

        List<String> ran = new CopyOnWriteArrayList<>();
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        List<CompletableTask<String>> failing = new ArrayList<>();
        for (String name : new String[] {"a", "bad", "c"}) {
            failing.add(new CompletableTask<>(name, t -> {
                ran.add(name);
                if ("bad".equals(name)) {
                    throw new IllegalStateException(name);
                }
                return name;
            }, (t, r) -> { }, (t, e) -> errors.add(e)));
        }
        // Fail-fast case: "a" and "bad" fill the two slots. Once "bad" fails, "c" is never
        // started, the call returns false, and the error handler's first exception carries "bad".
        assertFalse(service.runTaskHandler(failing, 2, true));
        assertFalse(ran.contains("c"));
        assertEquals("bad", errors.get(0).getMessage());
    }

    @Test
    void messagesAreHandledAndAcked() throws Exception {
        // The simple handler turns data into a reply. The complex handler may throw; the ack then
        // carries that exception and a null reply.
        service.registerMsgHandler("simple", data -> "simple:" + data);
        service.registerComplexMsgHandler("complex", data -> {
            if ("boom".equals(data)) {
                throw new IllegalArgumentException("bad data");
            }
            return ((String) data).toUpperCase();
        });

        assertEquals("simple:hi", ack("simple", "hi"));
        assertEquals("ABC", ack("complex", "abc"));

        CompletableFuture<Exception> failed = new CompletableFuture<>();
        service.send("complex", "boom", (reply, exp) -> {
            assertNull(reply);
            failed.complete(exp);
        });
        assertEquals("bad data", failed.get(5, TimeUnit.SECONDS).getMessage());

        // a failing simple message in flight with others on one verticle is acked with its own error
        oneVerticle.registerMsgHandler("slow", data -> {
            sleep(50);
            if ("boom".equals(data)) {
                throw new IllegalArgumentException("boom");
            }
            return data;
        });
        String[] sent = {"a", "boom", "b"};
        List<CompletableFuture<Object>> acks = new ArrayList<>();
        for (String data : sent) {
            CompletableFuture<Object> acked = new CompletableFuture<>();
            acks.add(acked);
            oneVerticle.send("slow", data, (reply, exp) -> acked.complete(exp != null ? exp.getMessage() : reply));
        }
        for (int i = 0; i < sent.length; i++) {
            assertEquals(sent[i], acks.get(i).get(5, TimeUnit.SECONDS));
        }

        // Registering a second handler under a msgId that is already taken throws
        // IllegalArgumentException naming the id.
        IllegalArgumentException dup = assertThrows(IllegalArgumentException.class,
            () -> service.registerMsgHandler("simple", data -> data));
        assertEquals("msgId simple is conflict", dup.getMessage());
    }

    /**
     * Sends one message and blocks up to 5 seconds. An exception ack surfaces from get as an
     * ExecutionException, and a normal ack returns the reply.
     */
    private static Object ack(String msgId, Object data) throws Exception {
        CompletableFuture<Object> reply = new CompletableFuture<>();
        service.send(msgId, data, (r, exp) -> {
            if (exp != null) {
                reply.completeExceptionally(exp);
            } else {
                reply.complete(r);
            }
        });
        return reply.get(5, TimeUnit.SECONDS);
    }

    /**
     * Restores the thread's interrupt flag instead of swallowing it. Returning a String lets it
     * serve as a CompletableTask<String> body, so the "slow" task would yield "slept".
     */
    private static String sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return "slept";
    }
}
