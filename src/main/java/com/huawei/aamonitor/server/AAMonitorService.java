/*
 * Starts the monitor process: main calls startMonitor, which runs init and exits the program with
 * code 1 if init fails. Otherwise it sets the shared status to running or fail, depending on
 * whether the cluster configuration reports running. init loads local settings and etcd clients,
 * then schedules three periodic checks for NTP, certificates and the work path. For every role
 * except "third", init then initialises the listener and global configs and starts cluster
 * configuration. The static status string starts as booting and becomes fail, ready or running as
 * these steps succeed or fail.
 */
package com.huawei.aamonitor.server;

import static com.huawei.aamonitor.util.consts.AAMConst.MONITOR_STATUS_BOOTING;
import static com.huawei.aamonitor.util.consts.AAMConst.MONITOR_STATUS_FAIL;
import static com.huawei.aamonitor.util.consts.AAMConst.MONITOR_STATUS_READY;
import static com.huawei.aamonitor.util.consts.AAMConst.MONITOR_STATUS_RUNNING;

import com.huawei.aamonitor.server.config.ClusterConfigs;
import com.huawei.aamonitor.server.config.GlobalConfigs;
import com.huawei.aamonitor.server.config.LocalConfigs;
import com.huawei.aamonitor.server.thread.ClusterStartTask;
import com.huawei.aamonitor.thread.CheckCertificateThread;
import com.huawei.aamonitor.thread.CheckNtpThread;
import com.huawei.aamonitor.thread.CheckWorkPathThread;
import com.huawei.aamonitor.util.SystemToolUtil;
import com.huawei.aamonitor.util.log.LogbackUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Logger;

/**
 * monitor服务单例
 */
public enum  AAMonitorService {
    INSTANCE;

    private static final Logger LOG =  LogbackUtil.getInstance();

    /**
     * Period in seconds, shared by the NTP check and the certificate check.
     */
    private static final int CHECK_NTP_PERIOD = 30;
    private static final int CHECK_WORK_PATH_PERIOD = 60;
    /**
     * Static, so getStatus and setStatus work without the enum instance; set to booting by the
     * static block below.
     */
    private static String status;
    /**
     * One thread for each of the three periodic checks scheduled in init.
     */
    private final ScheduledExecutorService schedulePool = Executors.newScheduledThreadPool(3);

    static {
        status = MONITOR_STATUS_BOOTING;
    }

    /**
     * Monitor初始化函数
     */
    public void startMonitor() {
        if (!init()) {
            LOG.error("AA-Monitor init failed, exit.");
            SystemToolUtil.exitProgram(1);
            // Keeps refreshAamStatus from running if exitProgram returns.
            return;
        }

        // Runs only after init returned true; it overwrites ready, or booting for the third role,
        // with the cluster's current state.
        refreshAamStatus();
    }

    private boolean init() {
        LOG.info("Monitor refreshAamStatus ...");

        if (!LocalConfigs.init()) {
            setStatus(MONITOR_STATUS_FAIL);
            LOG.error("LocalConfigs init error, stop.");
            return false;
        }

        // Runs after LocalConfigs.init because the etcd clients are built from the local settings;
        // a failure here also sets fail and stops init.
        if (!LocalConfigs.initAllEtcdClient()) {
            setStatus(MONITOR_STATUS_FAIL);
            LOG.error("etcd connection error, stop.");
            return false;
        }

        LOG.info("LocalConfigs init ok. refreshAamStatus check ntp thread and check certificate thread ");

        // The checks start with zero delay and only once etcd clients exist, because
        // CheckNtpThread writes its results through AAMEtcdClient.
        schedulePool.scheduleAtFixedRate(
                new CheckNtpThread(), 0, CHECK_NTP_PERIOD, TimeUnit.SECONDS);
        schedulePool.scheduleAtFixedRate(
                new CheckCertificateThread(), 0, CHECK_NTP_PERIOD, TimeUnit.SECONDS);
        schedulePool.scheduleAtFixedRate(
                new CheckWorkPathThread(), 0, CHECK_WORK_PATH_PERIOD, TimeUnit.SECONDS);

        LOG.info("LocalConfigs init ok. LocalConfigs.getRole() {}", LocalConfigs.getRole());

        // The third role stops after the checks are scheduled, so it skips the listener, global
        // configs and cluster start, and status stays booting here.
        if ("third".equals(LocalConfigs.getRole())) {
            return true;
        }

        // A listener failure sets fail but logs nothing here; startMonitor logs the generic init
        // failure.
        if (!Listener.INSTANCE.init()) {
            setStatus(MONITOR_STATUS_FAIL);
            return false;
        }

        if (!GlobalConfigs.INSTANCE.init()) {
            setStatus(MONITOR_STATUS_FAIL);
            LOG.error("GlobalConfigs init failed, stop.");
            return false;
        }

        LOG.info("GlobalConfigs init ok.");

        // Cluster start comes after GlobalConfigs has loaded, and status becomes ready only after
        // it has been called.
        ClusterStartTask.getInstance().startClusterConfig();

        setStatus(MONITOR_STATUS_READY);

        LOG.info("Monitor init ok.");

        return true;
    }

    private void refreshAamStatus() {
        // ClusterConfigs decides the final status: running if it reports running, otherwise fail.
        setStatus(ClusterConfigs.getInstance().isRunning() ? MONITOR_STATUS_RUNNING : MONITOR_STATUS_FAIL);

        LOG.info("Monitor status is set as {}.", getStatus());
    }

    public static String getStatus() {
        return status;
    }

    /**
     * setStatus
     *
     * @param status status
     */
    public static void setStatus(String status) {
        AAMonitorService.status = status;
    }

    /**
     * Starts the monitor; settings: -Dbase.dir (conf/aam.properties) and ETCD_ROOT (conf/etcdparams.properties)
     *
     * @param args not used
     */
    public static void main(String[] args) {
        // The whole startup runs on the calling thread; the scheduled checks keep running on the
        // pool afterwards.
        INSTANCE.startMonitor();
    }
}
