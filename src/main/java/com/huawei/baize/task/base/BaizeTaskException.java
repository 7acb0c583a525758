/*
 * Wraps a task failure with a TaskExpEnum category alongside the usual message and cause, so
 * callers can tell which kind of task failure happened. Each constructor hands message and cause
 * to BaizeException and keeps the category, which getCategory returns.
 */
package com.huawei.baize.task.base;

import com.huawei.baize.base.exception.BaizeException;

/**
 * 任务异常
 *
 * @see BaizeException
 */
public class BaizeTaskException extends BaizeException {
    /** serialization version id */
    private static final long serialVersionUID = 4900639153817476366L;

    private final TaskExpEnum category;

    public BaizeTaskException(TaskExpEnum category) {
        this.category = category;
    }

    public BaizeTaskException(TaskExpEnum category, String message) {
        super(message);
        this.category = category;
    }

    public BaizeTaskException(TaskExpEnum category, String message, Throwable cause) {
        super(message, cause);
        this.category = category;
    }

    public BaizeTaskException(TaskExpEnum category, Throwable cause) {
        super(cause);
        this.category = category;
    }

    @Override
    public String toString() {
        // The text joins the category name, message, cause and the category's fixed description
        // from TaskExpEnum.
        return "BaizeTaskException{" + "category=" + category + ","
            + "message=" + getMessage() + ", "
            + "casue=" + getCause() + ", "
            + "description=" + category.getDescription()
            + '}';
    }

    public TaskExpEnum getCategory() {
        return category;
    }
}
