/*
 * Holds the record of one task run: the thread and start time taken at construction, the end time
 * and duration set by finish, the collected exceptions and an interrupt flag. TaskContext builds
 * one in runtimeBegin and finishes it in runtimeEnd.
 */
package com.huawei.baize.task.base;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;

/**
 * <p>
 * 单次任务运行的记录.
 * </p>
 */
public class TaskRuntime {
    /** 线程. */
    private final Thread thread;

    /** 开始时间. */
    private final long startTime;

    /** 结束时间. */
    private long endTime;

    /** 运行时间. */
    private long runTime;


    /** 异常. */
    private List<Throwable> exceptions;

    /** Interrupt标识. */
    private boolean needInterrupt;

    public TaskRuntime() {
        this.thread = Thread.currentThread();
        this.startTime = System.currentTimeMillis();
        this.exceptions = new CopyOnWriteArrayList<>();
    }

    public TaskRuntime finish() {
        this.endTime = System.currentTimeMillis();
        // Duration in milliseconds, e.g. start 1000 and end 1250 give 250; until finish runs,
        // endTime and runTime stay 0.
        this.runTime = this.endTime - this.startTime;
        return this;
    }

    void addException(Throwable exp) {
        this.exceptions.add(exp);
    }

    Stream<Throwable> getExceptions() {
        return this.exceptions.stream();
    }

    Throwable getException() {
        // Takes the oldest exception off the list, so each call consumes one; on an empty list it
        // throws, and hasException tells whether one remains.
        return exceptions.remove(0);
    }

    boolean hasException() {
        return CollectionUtils.isNotEmpty(this.exceptions);
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "%s:%d", thread, thread.getId());
    }

    public Thread getThread() {
        return this.thread;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public long getRunTime() {
        return this.runTime;
    }

    public boolean isNeedInterrupt() {
        return needInterrupt;
    }

    public void setNeedInterrupt(boolean needInterrupt) {
        this.needInterrupt = needInterrupt;
    }
}
