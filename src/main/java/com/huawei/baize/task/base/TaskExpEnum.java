package com.huawei.baize.task.base;

/**
 * <p>
 * TaskExpEnum
 * </p>
 */
public enum TaskExpEnum {
    /** no task runner. */
    NO_TASK_RUNNER("no task runner"),

    /** vert.x instance not exist. */
    VERTX_INSTANCE_NOT_EXIST("can't get vert.x instance"),

    /** verticle deploy failed. */
    VERTICLE_DEPLOY_FAILED("deploy verticle failed."),

    /** runner run exception. */
    COMPLETABLE_TASK_RUN_EXP("CompletableTask executeBlocking run exception."),

    /** runner interrupt exception. */
    COMPLETABLE_TASK_INTERRUPT("CompletableTask executeBlocking InterruptedException."),

    /** task timeout. */
    COMPLETABLE_TASK_TIME_EXCEED("CompletableTask executeBlocking time exceed."),

    /** batch tasks fast fail. */
    COMPLETABLE_TASK_BATCH_FAST_FAIL("CompletableTask executeBlocking batch fast fail"),

    /** batch tasks fail. */
    COMPLETABLE_TASK_BACTH_FAIL("CompletableTask executeBlocking batch fail"),

    /** task interrupt exception. */
    PROMISE_TASK_INTERRUPT("PromiseTask executeBlocking InterruptedException."),

    /** task run exception. */
    PROMISE_TASK_RUN_EXP("PromiseTask executeBlocking run exception."),

    /** task timeout. */
    PROMISE_TASK_TIME_EXCEED("PromiseTask executeBlocking time exceed.");

    /** exception description. */
    private final String description;

    /**
     * Descriptions are fixed text for the category. The detail for each throw goes in the
     * exception message.
     */
    TaskExpEnum(String description) {
        this.description = description;
    }

    /**
     * BaizeTaskException.toString prints this as its description field, after the message and
     * cause.
     */
    public String getDescription() {
        return description;
    }
}
