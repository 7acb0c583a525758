/*
 * Holds constants shared across the monitor: file paths built from the base.dir system property
 * and the ETCD_ROOT environment variable, etcd key roots, status strings and numeric defaults. All
 * values are computed once when the class is first loaded. If the property or the variable is
 * unset, string concatenation places "null" at the start of the derived paths.
 */
package com.huawei.aamonitor.util.consts;

import java.io.File;
import java.nio.charset.Charset;

/**
 * 常量类
 */
public class AAMConst {
    public static final String BASE_DIR = System.getProperty("base.dir");
    public static final String ETCD_HOME = System.getenv("ETCD_ROOT");
    public static final String PREFIX_ETCD = "/opt/arbitration-etcd";
    public static final String PREFIX_MONITOR = "/opt/arbitration-monitor";
    public static final String PREFIX_COMMON = "/opt/arbitration-common";
    /**
     * CheckNtpThread uses this as the largest offset when no remote result exists, dividing it by
     * 1000 there.
     */
    public static final int DEFAULT_MONITOR_KEEPALIVE_TIME = 15;
    /**
     * Later changes to base.dir have no effect, because this path is fixed when the class loads.
     */
    public static final String DEFAULT_KEYSTORE_PATH = BASE_DIR + File.separator + "keystore/clientKeyStore.keystore";
    public static final String DEFAULT_TRUSTSTORE_PATH = BASE_DIR + File.separator
            + "/keystore/clientTrustStore.keystore";
    public static final String PERSIST_KV_FILE_PATH = BASE_DIR + File.separator + "conf";
    public static final String PERSIST_KV_FILE_NAME = "persistkv.conf";
    public static final int DEFAULT_PORT = 8099;
    public static final int DEFAULT_ETCD_RETRY_COUNT = 2;
    public static final int DEFAULT_HEARTBEAT_RATE = 10;
    public static final int DEFAULT_HEARTBEAT_RETRY = 3;
    public static final int MAX_DC_COUNT = 6;

    /**
     * Status values that AAMonitorService stores and returns through getStatus.
     */
    public static final String MONITOR_STATUS_BOOTING = "booting";
    public static final String MONITOR_STATUS_FAIL = "fail";
    public static final String MONITOR_STATUS_READY = "ready";
    public static final String MONITOR_STATUS_RUNNING = "running";
    public static final String MONITOR_STATUS_UNKNOW = "unknow";

    public static final String PATH_MONITOR_ROOT = "/monitor";
    /**
     * etcd key roots: PATH_CLUSTER_ROOT is "/monitor/cluster" and PATH_STATUS_ROOT is
     * "/monitor/status".
     */
    public static final String PATH_CLUSTER_ROOT = PATH_MONITOR_ROOT + "/cluster";
    public static final String PATH_STATUS_ROOT = PATH_MONITOR_ROOT + "/status";

    public static final String KEY_DC_DETAIL_STATUS = "/detail_status";

    public static final String PRIMARY = "primary";
    public static final String SECONDARY = "secondary";

    public static final String DEFAULT_ENCODING = "UTF-8";
    /**
     * Charset resolved once from DEFAULT_ENCODING when the class loads.
     */
    public static final Charset DEFAULT_CHARSET = Charset.forName(DEFAULT_ENCODING);

    public static final String DEFAULT_CONF_PATH
            = BASE_DIR + File.separator + "conf/aam.properties";

    /**
     * Read from ETCD_ROOT, not base.dir, so it can lie outside the monitor's own directory.
     */
    public static final String DEFAULT_ETCD_PARAMS_PATH
            = ETCD_HOME + File.separator + "conf/etcdparams.properties";
}
