/*
 * Measures the clock offset between this node and every etcd server host with ntpdate, probing all
 * hosts in parallel, and publishes the results to etcd with a time-to-live. The constructor strips
 * the ports from the configured etcd servers and sizes a fixed pool to the host count, so all
 * probes run at once. runTask submits one CheckNtpSingleThread per host and marks the host equal
 * to the local IP as LOCAL. It then waits for each future, collects the successful remote offsets,
 * and derives the TTL from the largest one. Remote offsets go under time_difference keys, and this
 * node's own outcome is stored as Normal or Abnormal under ntp_status.
 */
package com.huawei.aamonitor.thread;

import com.huawei.aamonitor.server.config.LocalConfigs;
import com.huawei.aamonitor.util.consts.AAMConst;
import com.huawei.aamonitor.util.etcd.AAMEtcdClient;
import com.huawei.aamonitor.util.log.LogbackUtil;
import com.huawei.aamonitor.util.network.IpFormatUtil;
import com.huawei.aamonitor.util.ntp.NtpUtil;
import com.huawei.raft.thread.DRRunnable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.util.Pair;

import org.apache.logging.log4j.Logger;

/**
 * 检测NTP类
 */
public class CheckNtpThread extends DRRunnable {
    private static final Logger LOG = LogbackUtil.getInstance();

    private static final String TIME_DIFFERENCE_PREFIX = "/monitor/status/time_difference/";
    private static final String NTP_STATUS_PREFIX = "/monitor/status/ntp_status/";

    /**
     * Seconds added to the largest offset to form the etcd TTL.
     */
    private static final int ADD_TIME = 45;

    /**
     * Divisor that turns millisecond offsets into seconds.
     */
    private static final int SECOND = 1000;

    private final ExecutorService executorPool;

    private final List<String> remoteEtcdServers = new ArrayList<>();

    /**
     * 构造函数
     */
    public CheckNtpThread() {
        // getEtcdServers is a comma-separated list; after the ports are removed, only the hosts
        // are probed.
        String[] etcdServers = LocalConfigs.getEtcdServers().split(",");
        String[] realEtcdServerIps = IpFormatUtil.removeServerPortWithResult(etcdServers);
        remoteEtcdServers.addAll(
            Arrays.stream(realEtcdServerIps)
                .parallel()
                .collect(Collectors.toList()));

        LOG.info("REMOTE_ETCD_SERVERS is {}", remoteEtcdServers);

        // Core size, maximum size and queue capacity all equal the host count, so one runTask's
        // submissions all fit without rejection.
        executorPool = new ThreadPoolExecutor(
                remoteEtcdServers.size(),
                remoteEtcdServers.size(),
                0,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(remoteEtcdServers.size()));
    }

    @Override
    public void runTask() {
        LOG.info("start CheckNtpThread");

        List<Future<Pair<CheckNtpType, CheckNtpResultEntity>>> futureList =
                new ArrayList<>();

        // The local host is found by plain string equality with LocalConfigs.getIp(), so both must
        // use the same format to be treated as LOCAL.
        for (String host : remoteEtcdServers) {
            futureList.add(executorPool.submit(new CheckNtpSingleThread(
                            host,
                            host.equals(LocalConfigs.getIp()) ? CheckNtpType.LOCAL : CheckNtpType.REMOTE)));
        }

        List<CheckNtpResultEntity> remoteResultList = new ArrayList<>();
        CheckNtpResultEntity localResult = null;
        // Waits for the futures in submission order; a failed future is logged and skipped, which
        // leaves localResult null if it was the local probe.
        for (Future<Pair<CheckNtpType, CheckNtpResultEntity>> future : futureList) {
            try {
                Pair<CheckNtpType, CheckNtpResultEntity> result = future.get();
                // A LOCAL pair is kept even with a null value, and that null later means Abnormal;
                // remote pairs with null values are dropped.
                if (result.getKey() == CheckNtpType.LOCAL) {
                    localResult = result.getValue();
                } else if (result.getValue() != null) {
                    remoteResultList.add(result.getValue());
                }
            } catch (InterruptedException | ExecutionException e) {
                LOG.error("failed to get chcek ntp result");
            }
        }

        int maxInterval = calculateMaxInterval(remoteResultList);
        // Example: a largest offset of 2500 ms gives 2500/1000 + 45 = 47 seconds. With no remote
        // results the fallback of 15 gives 15/1000 = 0, so the TTL is 45.
        int saveMaxTime = maxInterval / SECOND + ADD_TIME;
        dealRemoteNtpCheckResult(remoteResultList, saveMaxTime);
        dealLocalNtpCheckResult(localResult, saveMaxTime);
    }

    private int calculateMaxInterval(List<CheckNtpResultEntity> resultList) {
        if (resultList.isEmpty()) {
            return AAMConst.DEFAULT_MONITOR_KEEPALIVE_TIME;
        }

        // Long offsets are compared with Math.max; intValue truncates any offset beyond the int
        // range.
        return resultList.stream()
                .map(CheckNtpResultEntity::getInterval)
                .reduce(Math::max)
                .get()
                .intValue();
    }

    private void dealRemoteNtpCheckResult(List<CheckNtpResultEntity> resultList, int ttlSeconds) {
        for (CheckNtpResultEntity entity : resultList) {
            LOG.info("interval value of {} is {}", entity.getKey(), entity.getInterval());

            // Each value expires after ttlSeconds unless a later run rewrites it; runs are 30
            // seconds apart and the TTL is at least 45.
            AAMEtcdClient.INSTANCE.set(entity.getKey(), String.valueOf(entity.getInterval()), ttlSeconds);
        }
    }

    private void dealLocalNtpCheckResult(CheckNtpResultEntity result, int ttlSeconds) {
        // result is null when ntpdate failed for the local host, when its future threw, or when no
        // configured host matched the local IP.
        if (result != null) {
            LOG.info("my ntp is Normal");

            AAMEtcdClient.INSTANCE.set(NTP_STATUS_PREFIX + LocalConfigs.getIp(), "Normal", ttlSeconds);
        } else {
            LOG.info("my ntp is Abnormal");

            AAMEtcdClient.INSTANCE.set(NTP_STATUS_PREFIX + LocalConfigs.getIp(), "Abnormal", ttlSeconds);
        }
    }

    /**
     * Pairs a ready-made etcd key with the offset in milliseconds, which NtpUtil never returns
     * below zero.
     */
    private static class CheckNtpResultEntity {
        private final String key;

        private final long interval;

        public String getKey() {
            return key;
        }

        public long getInterval() {
            return interval;
        }

        public CheckNtpResultEntity(String key, long interval) {
            this.key = key;
            this.interval = interval;
        }
    }

    /**
     * Returns its type even on failure, so runTask can still tell that the local probe failed.
     */
    private static class CheckNtpSingleThread implements Callable<Pair<CheckNtpType, CheckNtpResultEntity>> {
        private final String host;

        private final CheckNtpType type;

        @Override
        public Pair<CheckNtpType, CheckNtpResultEntity> call() {
            LOG.info("CheckNtpSingleThread the host is {}, the type is {}", host, type);

            Optional<Long> optional = NtpUtil.checkInterval(host);
            // Key example: local IP, then "/", then the formatted probed host appended to the
            // time_difference prefix.
            return optional
                    .map(interval -> new Pair<>(type, new CheckNtpResultEntity(
                            TIME_DIFFERENCE_PREFIX + LocalConfigs.getIp() + "/" + IpFormatUtil.getFormatIp(host),
                            interval)))
                    .orElseGet(() -> new Pair<>(type, null));
        }


        public CheckNtpSingleThread(String host, CheckNtpType type) {
            this.host = host;
            this.type = type;
        }
    }

    private enum CheckNtpType {
        LOCAL, REMOTE
    }
}
