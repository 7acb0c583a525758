/*
 * Runs TimerService, and a SchedulerWrapper bound to one, on Quartz with simple and cron policies.
 * Each task's body releases a semaphore. The tests count permits within time limits to see firing
 * start, repeat, move to a new schedule, stop and resume after submit, modify, pause, resume and
 * drop. Each test stops its schedulers in a finally block. Refused requests surface as
 * BaizeTimerException, or as IllegalArgumentException for a policy that sets both a delay and a
 * start time.
 */
package com.huawei.baize.task.timer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.baize.task.base.Task;
import com.huawei.baize.task.timer.adapter.SchedulerWrapper;
import com.huawei.baize.task.timer.exception.BaizeTimerException;
import com.huawei.baize.task.timer.model.Policy;
import com.huawei.baize.task.timer.model.SchedulerConf;
import com.huawei.baize.task.timer.model.SimplePolicy;

import java.time.LocalDateTime;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * Timed tasks on Quartz with simple and cron policies.
 */
class TimerServiceTest {
    @Test
    void submitModifyPauseResumeDropAndStop() throws Exception {
        // threadCount(2) gives the Quartz scheduler two threads for running fired tasks.
        TimerService timer = TimerService.newService(SchedulerConf.builder().threadCount(2).build());
        timer.start();
        try {
            // simple: first fire plus 2 repeats
            AtomicInteger simpleRuns = new AtomicInteger();
            Semaphore simpleFired = new Semaphore(0);
            Task simple = new Task("simple", t -> {
                simpleRuns.incrementAndGet();
                simpleFired.release();
            });
            // A 20 ms interval with repeatTimes(2) gives three firings. After all three arrive,
            // another 100 ms passes to show that no fourth one comes.
            timer.submit(simple, Policy.simplePolicyBuilder().interval(20).repeatTimes(2).build());
            assertTrue(simpleFired.tryAcquire(3, 5, TimeUnit.SECONDS));
            Thread.sleep(100);
            assertEquals(3, simpleRuns.get());

            // cron: every second
            Semaphore cronFired = new Semaphore(0);
            Task cron = new Task("cron", t -> cronFired.release());
            timer.submit(cron, Policy.cronPolicyBuilder().cron("0/1 * * * * ?").build());
            assertTrue(cronFired.tryAcquire(1, 3, TimeUnit.SECONDS));
            // findTask returns the set of scheduled tasks with that name.
            assertEquals(Set.of(cron), timer.findTask("cron"));

            // modify the cron task to fire every 30 ms
            timer.modify(cron, Policy.simplePolicyBuilder().interval(30).repeatForever().build());
            // Permits left over from the cron schedule are drained, so three new ones within 2 s
            // can only come from the 30 ms schedule.
            cronFired.drainPermits();
            assertTrue(cronFired.tryAcquire(3, 2, TimeUnit.SECONDS));

            timer.pause(cron);
            // The 100 ms wait before draining lets any firing already under way finish. After
            // that, 150 ms, about five intervals, must pass with no firing.
            Thread.sleep(100);
            cronFired.drainPermits();
            Thread.sleep(150);
            assertEquals(0, cronFired.availablePermits());
            timer.resume(cron);
            // After resume, firing starts again within 2 s.
            assertTrue(cronFired.tryAcquire(1, 2, TimeUnit.SECONDS));

            timer.drop(cron);
            // drop removes the task from findTask. The same wait-drain-wait check then shows that
            // it no longer fires.
            assertTrue(timer.findTask("cron").isEmpty());
            Thread.sleep(50);
            cronFired.drainPermits();
            Thread.sleep(150);
            assertEquals(0, cronFired.availablePermits());
        } finally {
            timer.stop();
        }
        // a stopped scheduler cannot be started again
        assertThrows(BaizeTimerException.class, timer::start);
    }

    @Test
    void aTaskWhoseRunsEndedRunsAgain() throws Exception {
        // modify: the one-time trigger has fired and is gone, the new policy still runs the task
        TimerService timer = TimerService.newService();
        SchedulerWrapper scheduler = SchedulerWrapper.of();
        // bindService ties the wrapper to this timer service; both are started here and both are
        // stopped in finally.
        scheduler.bindService(timer);
        timer.start();
        scheduler.start();
        try {
            Semaphore fired = new Semaphore(0);
            Task once = new Task("once", t -> fired.release());
            timer.submit(once, Policy.simplePolicyBuilder().interval(20).build());
            // A simple policy with only an interval fires once. The 200 ms pause lets that trigger
            // end before modify gives it one repeat, which means two more firings.
            assertTrue(fired.tryAcquire(1, 5, TimeUnit.SECONDS));
            Thread.sleep(200);
            timer.modify(once, Policy.simplePolicyBuilder().interval(20).repeatTimes(1).build());
            assertTrue(fired.tryAcquire(2, 5, TimeUnit.SECONDS));

            // submit: the job of a task whose trigger has ended stays stored and takes a new trigger
            Semaphore again = new Semaphore(0);
            Task task = new Task("again", t -> again.release());
            scheduler.submit(task, Policy.simplePolicyBuilder().interval(20).build());
            assertTrue(again.tryAcquire(1, 5, TimeUnit.SECONDS));
            Thread.sleep(200);
            // Resubmitting the same task on the wrapper after its trigger has ended is accepted
            // and fires it again.
            scheduler.submit(task, Policy.simplePolicyBuilder().interval(20).build());
            assertTrue(again.tryAcquire(1, 5, TimeUnit.SECONDS));
        } finally {
            timer.stop();
            scheduler.stop();
        }
    }

    @Test
    void unknownDuplicateAndConflictingRequestsAreRefused() throws Exception {
        TimerService timer = TimerService.newService();
        try {
            Task task = new Task("refused", t -> { });
            // The 60 s delay keeps the task from firing while the test runs.
            SimplePolicy policy = Policy.simplePolicyBuilder().interval(1000).delay(60000).build();
            // modify and drop on a task that was never submitted both throw.
            assertThrows(BaizeTimerException.class, () -> timer.modify(task, policy));
            assertThrows(BaizeTimerException.class, () -> timer.drop(task));

            timer.submit(task, policy);
            // Submitting a task that is already scheduled throws BaizeTimerException.
            assertThrows(BaizeTimerException.class, () -> timer.submit(task, policy));

            IllegalArgumentException both = assertThrows(IllegalArgumentException.class, () -> timer.submit(
                new Task("both", t -> { }),
                Policy.cronPolicyBuilder().cron("0 0 * * * ?").delay(10).startAt(LocalDateTime.now()).build()));
            // Setting both delay and startAt on one policy is refused with this exact message.
            assertEquals("delay-time and startAt-time can not be set together.", both.getMessage());
        } finally {
            timer.stop();
        }
    }
}
