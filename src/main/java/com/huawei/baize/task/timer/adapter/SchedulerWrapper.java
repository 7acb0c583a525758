/*
 * Adapts one Quartz scheduler to task-level operations keyed by task id. of() builds the scheduler
 * from a SchedulerConf and bindService attaches the owning service. submit stores a durable job
 * and a trigger that both take the task id as identity, so resubmit, drop, pause and resume can
 * reach them by that id alone. Each Quartz SchedulerException is rethrown as BaizeTimerException
 * with its message in brackets, and when a trigger fires, TaskJobDetail takes the Task out of the
 * job data and runs it.
 */
package com.huawei.baize.task.timer.adapter;

import static com.huawei.baize.task.timer.model.Constants.SCHEDULER_KEY;
import static com.huawei.baize.task.timer.model.Constants.SERVICE_KEY;
import static com.huawei.baize.task.timer.model.Constants.TASK_KEY;

import com.huawei.baize.task.base.Task;
import com.huawei.baize.task.timer.TimerService;
import com.huawei.baize.task.timer.exception.BaizeTimerException;
import com.huawei.baize.task.timer.model.Policy;
import com.huawei.baize.task.timer.model.SchedulerConf;

import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SchedulerWrapper {

    /**
     * Gives each scheduler built by of() its own instance name, e.g. BaizeTimeScheduler-0 and then
     * BaizeTimeScheduler-1. Quartz's factory looks schedulers up by instance name, so distinct
     * names stop two wrappers from sharing one scheduler.
     */
    private static final AtomicInteger SCHEDULER_INDEX = new AtomicInteger(0);

    private final Scheduler quartzScheduler;

    /**
     * Set by bindService after construction. submit copies it into each task's data, so it must be
     * bound before the first submit.
     */
    private TimerService service;

    public SchedulerWrapper(final Scheduler quartzScheduler) {
        this.quartzScheduler = quartzScheduler;
    }

    public static SchedulerWrapper of() {
        return of(SchedulerConf.builder().build());
    }

    /**
     * Maps the three conf values onto Quartz thread pool properties and creates the scheduler
     * without starting it, so triggers fire only after start(). Factory errors surface as
     * IllegalArgumentException, not BaizeTimerException.
     */
    public static SchedulerWrapper of(final SchedulerConf schedulerConf) {
        final Properties properties = new Properties();
        properties.setProperty("org.quartz.threadPool.threadNamePrefix", schedulerConf.getThreadPoolName());
        properties.setProperty("org.quartz.threadPool.threadCount",
            String.valueOf(schedulerConf.getThreadCount()));
        properties.setProperty("org.quartz.threadPool.threadPriority",
            String.valueOf(schedulerConf.getThreadPriority()));
        properties.setProperty("org.quartz.scheduler.instanceName",
            "BaizeTimeScheduler-" + SCHEDULER_INDEX.getAndIncrement());

        final StdSchedulerFactory schedulerFactory = new StdSchedulerFactory();
        try {
            schedulerFactory.initialize(properties);
            final Scheduler scheduler = schedulerFactory.getScheduler();
            return new SchedulerWrapper(scheduler);
        } catch (final SchedulerException e) {
            throw new IllegalArgumentException("Create & Start service failed. [" + e.getMessage() + "]");
        }
    }

    public void bindService(final TimerService timerService) {
        this.service = timerService;
    }

    public void submit(final Task task, final Policy policy) throws BaizeTimerException {
        try {
            task.putData(SERVICE_KEY, service);
            // Reuses a job already stored under this id, otherwise builds a new one. A stored job
            // gets only the new trigger.
            final JobDetail job = getOrMakeJobDetail(task);
            final Trigger trigger = makeTrigger(task.getId(), policy);
            // Quartz rejects scheduleJob(job, trigger) when the job key is already stored, so for
            // a reused job only the trigger, bound to that job, is added.
            if (quartzScheduler.checkExists(job.getKey())) {
                quartzScheduler.scheduleJob(trigger.getTriggerBuilder().forJob(job).build());
            } else {
                quartzScheduler.scheduleJob(job, trigger);
            }
        } catch (final SchedulerException e) {
            throw new BaizeTimerException("Submit task failed. [" + e.getMessage() + "]");
        }
    }

    public void resubmit(final Task task, final Policy newPolicy) throws BaizeTimerException {
        try {
            final Trigger newTrigger = makeTrigger(task.getId(), newPolicy);
            // Replaces the trigger whose key is the task id, matching the identity set in
            // makeTrigger. A trigger that has already ended is gone, so the new one is scheduled
            // for the job that is still stored under the task id.
            if (quartzScheduler.rescheduleJob(new TriggerKey(task.getId()), newTrigger) == null) {
                // forJob(id) binds the rebuilt trigger to the job by name, which is the same key
                // getOrMakeJobDetail gave it.
                quartzScheduler.scheduleJob(newTrigger.getTriggerBuilder().forJob(task.getId()).build());
            }
        } catch (final SchedulerException e) {
            throw new BaizeTimerException("Reschedule task failed. [" + e.getMessage() + "]");
        }
    }

    public void drop(final Task task) throws BaizeTimerException {
        try {
            // Quartz also removes the job's triggers here. A missing id makes deleteJob return
            // false, and that result is ignored.
            quartzScheduler.deleteJob(new JobKey(task.getId()));
        } catch (final SchedulerException e) {
            throw new BaizeTimerException("Drop task failed. [" + e.getMessage() + "]");
        }
    }

    public void start() throws BaizeTimerException {
        try {
            quartzScheduler.start();
        } catch (final SchedulerException e) {
            throw new BaizeTimerException("Start service failed. [" + e.getMessage() + "]");
        }
    }

    public void stop() throws BaizeTimerException {
        try {
            // A shut-down Quartz scheduler cannot be started again, so calling start() after
            // stop() ends in BaizeTimerException.
            quartzScheduler.shutdown();
        } catch (final SchedulerException e) {
            throw new BaizeTimerException("Stop service failed. [" + e.getMessage() + "]");
        }
    }

    public void pause() throws BaizeTimerException {
        try {
            quartzScheduler.pauseAll();
        } catch (final SchedulerException e) {
            throw new BaizeTimerException("Pause service failed. [" + e.getMessage() + "]");
        }
    }

    public void pause(final Task task) throws BaizeTimerException {
        try {
            // Pauses every trigger of the job stored under the task id, and resume(task) undoes
            // it. Neither checks that the id is known.
            quartzScheduler.pauseJob(new JobKey(task.getId()));
        } catch (final SchedulerException e) {
            throw new BaizeTimerException("Pause task failed. [" + e.getMessage() + "]");
        }
    }

    public void resume() throws BaizeTimerException {
        try {
            quartzScheduler.resumeAll();
        } catch (final SchedulerException e) {
            throw new BaizeTimerException("Resume service failed. [" + e.getMessage() + "]");
        }
    }

    public void resume(final Task task) throws BaizeTimerException {
        try {
            quartzScheduler.resumeJob(new JobKey(task.getId()));
        } catch (final SchedulerException e) {
            throw new BaizeTimerException("Resume task failed. [" + e.getMessage() + "]");
        }
    }

    private JobDetail getOrMakeJobDetail(final Task task) throws SchedulerException {
        JobDetail job = quartzScheduler.getJobDetail(new JobKey(task.getId()));
        if (job == null) {
            // storeDurably keeps the job stored after its trigger completes, which is what lets
            // submit and resubmit attach new triggers later. The scheduler and task entries are
            // written only for a new job, so a reused job keeps the Task it was first stored with.
            job = JobBuilder.newJob(TaskJobDetail.class).withIdentity(task.getId())
                .storeDurably().build();
            job.getJobDataMap().put(SCHEDULER_KEY, quartzScheduler);
            job.getJobDataMap().put(TASK_KEY, task);
        }
        return job;
    }

    private Trigger makeTrigger(String id, Policy policy) {
        // The trigger key equals the task id, which gives each task one trigger key that resubmit
        // can address. The first fire comes from policy.genStartTime() and the repeat pattern from
        // the policy's schedule builder.
        return TriggerBuilder.newTrigger()
            .withIdentity(id)
            .startAt(policy.genStartTime())
            .withSchedule(policy.genScheduleBuilder())
            .build();
    }

    public static class TaskJobDetail implements Job {

        private static final Logger log = LoggerFactory.getLogger(TaskJobDetail.class);

        @Override
        public void execute(final JobExecutionContext context) {
            // Runs on a Quartz pool thread. The Task is read from the job data written in
            // getOrMakeJobDetail, and a value of any other type is only logged.
            final Object taskObj = context.getJobDetail().getJobDataMap().get(TASK_KEY);
            if (taskObj instanceof Task) {
                final Task task = (Task) taskObj;
                task.run();
            } else {
                log.error("Unknown task type: {}, ignore.", taskObj.getClass());
            }
        }
    }
}
