/*
 * Shared keys. The first three name entries in Quartz job data and task data, and the last three
 * name the properties TimerService reads to build a SchedulerConf.
 */
package com.huawei.baize.task.timer.model;

public final class Constants {

    public static final String SCHEDULER_KEY = "baize.timer.quartz.scheduler.key";

    public static final String SERVICE_KEY = "baize.timer.quartz.service.key";

    public static final String TASK_KEY = "baize.timer.quartz.task.key";

    public static final String THREAD_COUNT = "threadCount";

    public static final String THREAD_PRIO = "threadPrio";

    public static final String THREAD_POOL_NAME = "threadPoolName";

    private Constants() { }
}
