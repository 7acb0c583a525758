package com.huawei.baize.task.base;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import lombok.NonNull;

/**
 * <p>
 * Task define.
 * </p>
 */
public class Task extends TaskContext {
    /** 缺省名称. */
    private static final String ANONYMOUS_NAME = "AnonymousTask";

    /** Runner执行内容. */
    private final Consumer<Task> runner;

    /** 错误处理. */
    private final BiConsumer<Task, Throwable> expHandler;

    /**
     * 构造函数.
     *
     * @param runner Runner执行内容. Runner is ThreadSafe
     */
    public Task(Consumer<Task> runner) {
        this(ANONYMOUS_NAME, runner, null);
    }

    /**
     * 构造函数.
     *
     * @param name Runner name
     * @param runner Runner执行内容.
     */
    public Task(String name, Consumer<Task> runner) {
        this(name, runner, null);
    }

    /**
     * 构造函数.
     *
     * @param name Runner name
     * @param runner runner
     * @param expHandler 异常处理.
     */
    public Task(String name, @NonNull Consumer<Task> runner, BiConsumer<Task, Throwable> expHandler) {
        // Lombok's @NonNull rejects a null runner with NullPointerException. Name and expHandler
        // may be null.
        super(name);
        this.runner = runner;
        this.expHandler = expHandler;
    }

    /**
     * 执行runner.
     */
    public void run() {
        // The lock is the runner, not the task, so tasks built from one Consumer never overlap. A
        // throwing runner still ends its runtime before the exception leaves.
        synchronized (runner) {
            runtimeBegin();
            try {
                runner.accept(this);
            } finally {
                runtimeEnd();
            }
        }
    }

    public BiConsumer<Task, Throwable> getExpHandler() {
        return expHandler;
    }
}
