// Stand-in for the platform's OssLog: logs through slf4j under the logger's name.
package com.huawei.bsp.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

public class OssLog {
    public static final int DEBUG = 10;

    public static final int INFO = 20;

    public static final int WARN = 30;

    public static final int ERROR = 40;

    private final Logger logger;

    public OssLog(String name) {
        this.logger = LoggerFactory.getLogger(name);
    }

    public void logData(Marker marker, int level, String message, Object[] args, Throwable throwable) {
        Object[] all = args == null ? new Object[0] : args;
        if (throwable != null) {
            all = java.util.Arrays.copyOf(all, all.length + 1);
            all[all.length - 1] = throwable;
        }
        if (level >= ERROR) {
            logger.error(marker, message, all);
        } else if (level >= WARN) {
            logger.warn(marker, message, all);
        } else if (level >= INFO) {
            logger.info(marker, message, all);
        } else {
            logger.debug(marker, message, all);
        }
    }

    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    public void debug(String message, Object... args) {
        logData(null, DEBUG, message, args, null);
    }

    public void debug(String message, Throwable throwable) {
        logData(null, DEBUG, message, null, throwable);
    }

    public void info(String message, Object... args) {
        logData(null, INFO, message, args, null);
    }

    public void info(String message, Throwable throwable) {
        logData(null, INFO, message, null, throwable);
    }

    public void warn(String message, Object... args) {
        logData(null, WARN, message, args, null);
    }

    public void warn(String message, Throwable throwable) {
        logData(null, WARN, message, null, throwable);
    }

    public void error(String message, Object... args) {
        logData(null, ERROR, message, args, null);
    }

    public void error(String message, Throwable throwable) {
        logData(null, ERROR, message, null, throwable);
    }
}
