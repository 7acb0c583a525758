// Stand-in for the platform's FortifyUtil: sleeps the current thread, keeping the interrupt flag.
package com.huawei.bsp.biz.common.util;

public final class FortifyUtil {
    private FortifyUtil() {
    }

    public static void sleepThread(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
