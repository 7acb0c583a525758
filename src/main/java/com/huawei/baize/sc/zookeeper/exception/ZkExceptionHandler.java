/*
 * Sorts ZooKeeper exceptions into three groups: ones to swallow, interrupts to restore, and
 * everything else, which is wrapped as BaizeZkWrapException. A connection loss, a missing node or
 * an existing node is only logged at debug level, whether it is thrown directly or is the
 * immediate cause.
 */
package com.huawei.baize.sc.zookeeper.exception;

import org.apache.zookeeper.KeeperException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ZkExceptionHandler {
    private static final Logger log = LoggerFactory.getLogger(ZkExceptionHandler.class);

    private ZkExceptionHandler() {
        throw new IllegalStateException("Utility class");
    }

    public static void handleException(Exception cause) throws BaizeZkWrapException {
        if (null == cause) {
            return;
        }
        // Only one level of cause is checked, so a KeeperException nested two wrappers deep is
        // wrapped and thrown.
        if (ignoredException(cause) ||
            (null != cause.getCause() && ignoredException(cause.getCause()))) {
            log.debug("Ignored exception for: {}", cause.getMessage());
        } else if (cause instanceof InterruptedException) {
            // Restores the thread's interrupt flag and returns without throwing, so the caller
            // goes on while the interrupt stays visible.
            Thread.currentThread().interrupt();
        } else {
            throw new BaizeZkWrapException("Zookeeper exception", cause);
        }
    }

    private static boolean ignoredException(Throwable cause) {
        return cause instanceof KeeperException.ConnectionLossException
               || cause instanceof KeeperException.NoNodeException
               || cause instanceof KeeperException.NodeExistsException;
    }
}
