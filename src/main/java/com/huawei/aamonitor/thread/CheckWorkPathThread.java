/*
 * Periodic task that checks that base.dir is an existing directory this process can read and
 * write. It then writes Normal or Abnormal to etcd under the work path status prefix plus this
 * node's ip, with a lease of TTL seconds, so the status expires if runs stop.
 */
package com.huawei.aamonitor.thread;

import com.huawei.aamonitor.server.config.LocalConfigs;
import com.huawei.aamonitor.util.consts.AAMConst;
import com.huawei.aamonitor.util.etcd.AAMEtcdClient;
import com.huawei.aamonitor.util.log.LogbackUtil;
import com.huawei.raft.thread.DRRunnable;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.logging.log4j.Logger;

/**
 * 检测工作路径类: base.dir must be a readable and writable directory
 */
public class CheckWorkPathThread extends DRRunnable {
    private static final Logger LOG = LogbackUtil.getInstance();

    private static final String WORK_PATH_STATUS_PREFIX = AAMConst.PATH_STATUS_ROOT + "/work_path_status/";

    /**
     * Two check periods of 60 s.
     */
    private static final int TTL = 120;

    @Override
    public void runTask() {
        Path workPath = Paths.get(String.valueOf(AAMConst.BASE_DIR));
        // A missing path already fails isDirectory; the read and write checks apply to this
        // process's own user.
        boolean valid = Files.isDirectory(workPath) && Files.isReadable(workPath) && Files.isWritable(workPath);
        LOG.info("work path {} status is {}", workPath, valid ? "Normal" : "Abnormal");
        AAMEtcdClient.INSTANCE.set(WORK_PATH_STATUS_PREFIX + LocalConfigs.getIp(),
                valid ? "Normal" : "Abnormal", TTL);
    }
}
