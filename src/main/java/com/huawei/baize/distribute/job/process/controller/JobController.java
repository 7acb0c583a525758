/*
 * Controls the scheduling of a single task on a timer service that the controller creates and
 * owns. The constructor builds a single-thread service whose pool name is a fixed prefix plus the
 * task name. scheduleJob is the only method that starts that service, and it then submits the task
 * under a cron policy. The other methods act on the same service and task: rescheduleJob, dropJob,
 * pauseJob, resumeJob and shutdown. Every timer exception is logged and rethrown as the job
 * exception, with the timer exception kept as the cause.
 */
package com.huawei.baize.distribute.job.process.controller;

import com.huawei.baize.distribute.job.exception.BaizeJobException;
import com.huawei.baize.task.base.Task;
import com.huawei.baize.task.timer.TimerService;
import com.huawei.baize.task.timer.exception.BaizeTimerException;
import com.huawei.baize.task.timer.model.CronPolicy;
import com.huawei.baize.task.timer.model.SchedulerConf;

import java.beans.ConstructorProperties;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JobController éªŒè¯ ä¸ä»»åŠ¡ç›¸å…³çš„æ§åˆ¶å™¨, è¯¥æ§åˆ¶å™¨è´Ÿè´£å¯åŠ¨ï¼Œåœæ­¢ï¼Œæš‚åœï¼Œæ¢å¤ä¸€ä¸ªä»»åŠ¡
 *
 */
public final class JobController {
    /**
     * æ—¥å¿—
     */
    private static final Logger log = LoggerFactory.getLogger(JobController.class);


    /**
     * å®šæ—¶å™¨æœåŠ¡
     */
    private final TimerService timerService;

    /**
     * ä»»åŠ¡
     */
    private final Task task;


    /**
     * æ„é€ å‡½æ•°
     *
     * @param task ä»»åŠ¡
     */
    @ConstructorProperties({"task"})
    public JobController(Task task) {
        // Rejects a null task at once with NullPointerException, because the task's id and name
        // are read below and in every later log call.
        Objects.requireNonNull(task);

        // åˆ›å»ºå®šæ—¶æœåŠ¡
        final SchedulerConf conf = SchedulerConf.builder()
                .threadCount(1).threadPoolName("BaizeTimerThreadPool" + task.getName())
                .build();
        // Each controller gets its own service with one thread, so no other controller's task
        // shares this pool, and runs of this task are handled by that single thread.
        this.timerService = TimerService.newService(conf);
        this.task = task;

        log.info("JobController init, timerService: {}, taskId: {},  taskName: {}",
                this.timerService, task.getId(), task.getName());
    }

    /**
     * å¯åŠ¨ä»»åŠ¡
     *
     * @param cron è®¡æ—¶
     * @throws BaizeJobException å¼‚å¸¸
     */
    public void scheduleJob(final String cron) throws BaizeJobException {
        // The service is started before the task is submitted, and a timer exception from either
        // call is wrapped in the same job exception.
        try {
            log.info("JobController timerService start, cron: {}, taskId: {},  taskName: {}.",
                    cron, task.getId(), task.getName());
            // å¯åŠ¨å®šæ—¶æœåŠ¡
            timerService.start();

            // æäº¤ä»»åŠ¡
            final CronPolicy cronPolicy = CronPolicy.builder().cron(cron).build();
            // Submits the same task object that rescheduleJob, dropJob and the log calls refer to,
            // paired with the cron string given by the caller.
            timerService.submit(task, cronPolicy);
        } catch (BaizeTimerException e) {
            log.error("scheduleJob failed!", e);
            throw new BaizeJobException("Schedule Job failed!", e);
        }
    }

    /**
     * ä»»åŠ¡è°ƒåº¦è°ƒæ•´
     */
    public synchronized void rescheduleJob(final String cron) throws BaizeJobException {
        final CronPolicy cronPolicy = CronPolicy.builder().cron(cron).build();
        try {
            log.info("JobController rescheduleJob, cron: {}, taskId: {},  taskName: {}.",
                    cron, task.getId(), task.getName());
            // Sends the new cron policy for the same task object that scheduleJob submitted.
            timerService.modify(task, cronPolicy);
        } catch (BaizeTimerException e) {
            log.error("rescheduleJob failed!", e);
            throw new BaizeJobException("Reschedule Job failed!", e);
        }
    }

    /**
     * ä»»åŠ¡é‡Šæ”¾
     *
     * @throws BaizeJobException å¼‚å¸¸
     */
    public synchronized void dropJob() throws BaizeJobException {
        try {
            log.info("JobController dropJob, taskId: {},  taskName: {}.", task.getId(), task.getName());
            // Drops only this controller's task; stopping the timer service itself is left to
            // shutdown.
            timerService.drop(task);
        } catch (BaizeTimerException e) {
            log.error("dropJob failed!", e);
            throw new BaizeJobException("Drop Job failed!", e);
        }
    }

    /**
     * ä»»åŠ¡æš‚åœ
     */
    public synchronized void pauseJob() throws BaizeJobException {
        try {
            log.info("JobController pauseJob, taskId: {},  taskName: {}.", task.getId(), task.getName());
            // Takes no task argument, so it acts on the service as a whole, which in this class
            // only ever receives this controller's one task; resumeJob works the same way.
            timerService.pause();
        } catch (BaizeTimerException e) {
            log.error("pauseJob failed!", e);
            throw new BaizeJobException("Pause Job failed!", e);
        }
    }


    /**
     * æ¢å¤ä»»åŠ¡
     */
    public synchronized void resumeJob() throws BaizeJobException {
        try {
            log.info("JobController resumeJob, taskId: {},  taskName: {}.", task.getId(), task.getName());
            timerService.resume();
        } catch (BaizeTimerException e) {
            log.error("resumeJob failed!", e);
            throw new BaizeJobException("Resume Jobs failed!", e);
        }
    }

    /**
     * Stops the timer service.
     */
    public synchronized void shutdown() throws BaizeJobException {
        try {
            log.info("JobController shutdown, taskId: {},  taskName: {}.", task.getId(), task.getName());
            // Stops the service created in the constructor; the wrapped error message differs from
            // the one scheduleJob uses.
            timerService.stop();
        } catch (BaizeTimerException e) {
            log.error("shutdown Job failed!", e);
            throw new BaizeJobException("Schedule shutdown failed!", e);
        }
    }

}
