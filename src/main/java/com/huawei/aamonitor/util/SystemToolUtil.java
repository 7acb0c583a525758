/*
 * Logs the exit code and then ends the JVM with System.exit, which runs shutdown hooks and does
 * not return to its caller.
 */
package com.huawei.aamonitor.util;

import com.huawei.aamonitor.util.log.LogbackUtil;

import org.apache.logging.log4j.Logger;

/**
 * 系统工具类
 */
public final class SystemToolUtil {
    private static final Logger LOG = LogbackUtil.getInstance();

    private SystemToolUtil() {
    }

    /**
     * Ends the process
     *
     * @param code exit code
     */
    public static void exitProgram(int code) {
        LOG.info("AA-Monitor exits with code {}.", code);
        System.exit(code);
    }
}
