package com.huawei.aamonitor.util.log;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 日志工具类
 */
public final class LogbackUtil {
    private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

    private LogbackUtil() {
    }

    /**
     * Logger named after the calling class
     *
     * @return log4j2 Logger
     */
    public static Logger getInstance() {
        return LogManager.getLogger(WALKER.getCallerClass());
    }
}
