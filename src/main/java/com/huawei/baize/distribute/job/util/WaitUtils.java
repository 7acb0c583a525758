package com.huawei.baize.distribute.job.util;

import java.util.concurrent.TimeUnit;

public final class WaitUtils {
    private static final long SHORT_WAIT_MILLIS = 100L;

    private WaitUtils() {
    }

    /**
     * Sleeps 100 ms. An interrupt ends the sleep early and sets the thread's flag again.
     */
    public static void sleep100Millis() {
        try {
            TimeUnit.MILLISECONDS.sleep(SHORT_WAIT_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
