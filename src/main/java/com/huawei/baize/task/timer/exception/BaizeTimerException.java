/*
 * Error type for the timer layer. Each Quartz SchedulerException is turned into one of these
 * through the message-only constructor.
 */
package com.huawei.baize.task.timer.exception;

import com.huawei.baize.base.exception.BaizeException;

public class BaizeTimerException extends BaizeException {

    private static final long serialVersionUID = -6509786262401224627L;

    public BaizeTimerException() {
    }

    public BaizeTimerException(String msg) {
        super(msg);
    }

    public BaizeTimerException(Throwable cause) {
        super(cause);
    }

    public BaizeTimerException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
