// Stand-in for the platform's DRRunnable: run() calls runTask() and logs what it throws, so a scheduled task keeps repeating.
package com.huawei.raft.thread;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class DRRunnable implements Runnable {
    private static final Logger LOG = LogManager.getLogger(DRRunnable.class);

    @Override
    public void run() {
        try {
            runTask();
        } catch (Throwable e) {
            LOG.error("task {} failed", getClass().getName(), e);
        }
    }

    public abstract void runTask();
}
