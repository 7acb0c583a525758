/*
 * Thread pool settings for one Quartz scheduler. @Builder.Default keeps the defaults below for any
 * field a builder call leaves unset, and the setters let TimerService override single values read
 * from properties.
 */
package com.huawei.baize.task.timer.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Builder
@AllArgsConstructor
@Getter
@Setter
public final class SchedulerConf {

    private static final int DEFAULT_THREAD_COUNT = 10;

    private static final int DEFAULT_THREAD_PRIO = 5;

    private static final String DEFAULT_THREAD_POOL_NAME = "BaizeTimerThreadPool";

    @Builder.Default
    private String threadPoolName = DEFAULT_THREAD_POOL_NAME;

    @Builder.Default
    private int threadCount = DEFAULT_THREAD_COUNT;

    @Builder.Default
    private int threadPriority = DEFAULT_THREAD_PRIO;

}
