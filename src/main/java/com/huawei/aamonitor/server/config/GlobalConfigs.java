package com.huawei.aamonitor.server.config;

import com.huawei.aamonitor.util.consts.AAMConst;
import com.huawei.aamonitor.util.log.LogbackUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import org.apache.logging.log4j.Logger;

/**
 * 集群全局配置: the key/values of conf/persistkv.conf, persisted in etcd under /monitor/cluster
 */
public enum GlobalConfigs {
    INSTANCE;

    private static final Logger LOG = LogbackUtil.getInstance();

    private final Properties persistKv = new Properties();

    /**
     * Loads conf/persistkv.conf under base.dir
     *
     * @return false when the file cannot be read
     */
    public boolean init() {
        try (InputStream in = Files.newInputStream(
                Paths.get(AAMConst.PERSIST_KV_FILE_PATH, AAMConst.PERSIST_KV_FILE_NAME))) {
            persistKv.load(in);
            return true;
        } catch (IOException e) {
            LOG.error("load {} failed: {}", AAMConst.PERSIST_KV_FILE_NAME, e.getMessage());
            return false;
        }
    }

    public Properties getPersistKv() {
        return persistKv;
    }
}
