/*
 * Test helper that shells out to etcdctl to read a key's value, find the TTL its lease was granted
 * with, and delete keys by prefix. Each call starts one process with stderr merged into stdout,
 * waits at most ten seconds, and turns a timeout, I/O failure or interrupt into
 * IllegalStateException.
 */
package com.huawei.aamonitor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the etcd on 127.0.0.1:2379 with etcdctl, as an operator checks the monitor's keys.
 */
public final class AamEtcdTestSupport {
    private static final Pattern LEASE = Pattern.compile("\"lease\":(\\d+)");

    private static final Pattern TTL = Pattern.compile("granted with TTL\\((\\d+)s\\)");

    private AamEtcdTestSupport() {
    }

    /** Value of the key, "" when absent. */
    public static String get(String key) {
        return etcdctl("get", key, "--print-value-only").trim();
    }

    /** Granted TTL in seconds of the key's lease, 0 without lease. */
    public static long grantedTtl(String key) {
        Matcher lease = LEASE.matcher(etcdctl("get", key, "-w", "json"));
        if (!lease.find()) {
            return 0;
        }
        // etcdctl prints the lease id in decimal in its JSON, but timetolive takes it in hex, so a
        // lease 694 is passed as 2b6.
        Matcher ttl = TTL.matcher(etcdctl("lease", "timetolive", Long.toHexString(Long.parseLong(lease.group(1)))));
        return ttl.find() ? Long.parseLong(ttl.group(1)) : 0;
    }

    public static void deletePrefix(String prefix) {
        etcdctl("del", "--prefix", prefix);
    }

    private static String etcdctl(String... args) {
        List<String> cmd = new ArrayList<>(Arrays.asList("etcdctl", "--endpoints=127.0.0.1:2379"));
        cmd.addAll(Arrays.asList(args));
        try {
            Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            if (!process.waitFor(10, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                throw new IllegalStateException("etcdctl timed out");
            }
            return new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller's thread still sees it after the wrapped
            // exception.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }
}
