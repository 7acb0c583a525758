/*
 * Integration tests that run each monitor check once in this JVM and read back, through etcdctl,
 * the status keys it writes under /monitor/status/. Settings and etcd clients are loaded once
 * before any test, so every test needs the shipped conf and reachable etcd servers. The NTP and
 * work-path tests delete their keys first, so a value left from an earlier run cannot make them
 * pass.
 */
package com.huawei.aamonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.aamonitor.server.AAMonitorService;
import com.huawei.aamonitor.server.config.LocalConfigs;
import com.huawei.aamonitor.thread.CheckCertificateThread;
import com.huawei.aamonitor.thread.CheckNtpThread;
import com.huawei.aamonitor.thread.CheckWorkPathThread;
import com.huawei.aamonitor.util.consts.AAMConst;
import com.huawei.aamonitor.util.ntp.NtpUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Checks and status in this JVM, with the settings shipped in src/main/conf (base.dir and ETCD_ROOT point there), against
 * the etcd servers on 127.0.0.1/127.0.0.2 and their NTP servers.
 */
class AamMonitorChecksTest {
    private static final String STATUS = "/monitor/status/";

    @BeforeAll
    static void loadSettings() {
        // Fails fast, naming the base dir in the message, when the conf cannot be loaded, instead
        // of letting each test fail later.
        assertTrue(LocalConfigs.init(), "conf under base.dir " + AAMConst.BASE_DIR);
        assertTrue(LocalConfigs.initAllEtcdClient());
    }

    @Test
    void ntpCheckWritesStatusAndTimeDifferenceWithTtl() {
        // deletePrefix also removes any key that merely starts with this text, such as one for
        // 127.0.0.10.
        AamEtcdTestSupport.deletePrefix(STATUS + "ntp_status/127.0.0.1");
        AamEtcdTestSupport.deletePrefix(STATUS + "time_difference/127.0.0.1/");

        new CheckNtpThread().runTask();

        assertEquals("Normal", AamEtcdTestSupport.get(STATUS + "ntp_status/127.0.0.1"));
        String remote = STATUS + "time_difference/127.0.0.1/127.0.0.2";
        assertTrue(Long.parseLong(AamEtcdTestSupport.get(remote)) >= 0);
        long ttl = AamEtcdTestSupport.grantedTtl(remote);
        // grantedTtl reads the lease's granted TTL, not the time remaining, so this bound does not
        // depend on how long the test runs.
        assertTrue(ttl >= 45 && ttl < 60, "ttl " + ttl);
        // the local host's offset is never written as a time difference
        assertEquals("", AamEtcdTestSupport.get(STATUS + "time_difference/127.0.0.1/127.0.0.1"));
    }

    @Test
    void ntpQueryOfHostWithoutNtpServerGivesNoInterval() {
        assertTrue(NtpUtil.checkInterval("127.0.0.2").isPresent());
        assertFalse(NtpUtil.checkInterval("127.0.0.9").isPresent());
    }

    @Test
    void certificateCheckReportsValidThenExpiredKeyStore() throws Exception {
        String key = STATUS + "certificate_status/127.0.0.1";
        new CheckCertificateThread().runTask();
        assertEquals("Normal", AamEtcdTestSupport.get(key));
        // A positive TTL shows the status was written with a lease rather than as a plain key.
        assertTrue(AamEtcdTestSupport.grantedTtl(key) > 0);

        Path keyStore = Paths.get(AAMConst.DEFAULT_KEYSTORE_PATH);
        Path expired = Paths.get(AAMConst.BASE_DIR, "keystore", "expired", "clientKeyStore.keystore");
        Path backup = Files.createTempFile("aam-keystore", ".bak");
        // The real keystore is backed up to a temp file and moved back in finally, so a failed
        // assertion still restores it for later tests and runs.
        Files.copy(keyStore, backup, StandardCopyOption.REPLACE_EXISTING);
        try {
            Files.copy(expired, keyStore, StandardCopyOption.REPLACE_EXISTING);
            new CheckCertificateThread().runTask();
            assertEquals("Abnormal", AamEtcdTestSupport.get(key));
        } finally {
            Files.move(backup, keyStore, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Test
    void workPathCheckReportsBaseDir() {
        String key = STATUS + "work_path_status/127.0.0.1";
        AamEtcdTestSupport.deletePrefix(key);
        // run() is called directly, so the thread's own run path executes synchronously in the
        // test's thread before the key is read.
        new CheckWorkPathThread().run();
        assertEquals("Normal", AamEtcdTestSupport.get(key));
        assertTrue(AamEtcdTestSupport.grantedTtl(key) > 0);
    }

    @Test
    void statusIsSharedThroughGetAndSet() {
        String before = AAMonitorService.getStatus();
        // Assumes nothing in this JVM has changed the status yet; the finally puts the prior value
        // back so later tests see it unchanged.
        assertEquals(AAMConst.MONITOR_STATUS_BOOTING, before);
        try {
            AAMonitorService.setStatus(AAMConst.MONITOR_STATUS_READY);
            assertEquals(AAMConst.MONITOR_STATUS_READY, AAMonitorService.getStatus());
        } finally {
            AAMonitorService.setStatus(before);
        }
    }
}
