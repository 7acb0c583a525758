/*
 * End-to-end tests that launch the monitor's main class as a child JVM per test, each in its own
 * temporary base folder with freshly written aam.properties and etcdparams.properties, and judge
 * it by its log file, its etcd keys and, for the primary, a line read from its listener port.
 * start builds the command from the current java.home and class path and sends all output to
 * monitor.log. waitFor polls a check every half second. Each started process is force-killed in
 * finally, so a failing assertion does not leave it running.
 */
package com.huawei.aamonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.aamonitor.server.AAMonitorService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The monitor started as its users start it (its main in a new JVM, -Dbase.dir and ETCD_ROOT naming a conf
 * folder), as node 127.0.0.3 or 127.0.0.4 so its keys do not mix with the in-JVM checks' keys.
 */
class AamMonitorStartTest {
    /**
     * Taken from the test JVM's base.dir, so that property must be set; log4j2.xml and
     * persistkv.conf are read from here.
     */
    private static final String SHIPPED_CONF = System.getProperty("base.dir") + "/conf/";

    private static final String ETCD_SERVERS = "127.0.0.1:2379,127.0.0.2:2379";

    @Test
    void thirdNodeRunsOnlyTheChecks(@TempDir Path base) throws Exception {
        // Clears the key first so the wait below only passes on a value this run wrote.
        AamEtcdTestSupport.deletePrefix("/monitor/status/work_path_status/127.0.0.4");
        Process monitor = start(base, "third", "127.0.0.4", 0, ETCD_SERVERS);
        try {
            assertTrue(waitFor(() -> !AamEtcdTestSupport.get("/monitor/status/work_path_status/127.0.0.4").isEmpty()));
            assertEquals("Normal", AamEtcdTestSupport.get("/monitor/status/work_path_status/127.0.0.4"));
            assertTrue(waitFor(() -> log(base).contains("LocalConfigs.getRole() third")));
            assertTrue(monitor.isAlive(), log(base));
            // An empty value shows the third node writes nothing under its role's cluster key.
            assertEquals("", AamEtcdTestSupport.get("/monitor/cluster/third"));
        } finally {
            monitor.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
        }
    }

    @Test
    void primaryNodeStartsClusterAndRuns(@TempDir Path base) throws Exception {
        int port;
        // Binding port 0 lets the OS pick a free port; the socket is closed before the monitor
        // starts so the monitor can bind that same port.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.3"))) {
            port = free.getLocalPort();
        }
        Files.createDirectories(base.resolve("conf"));
        // Only this test copies persistkv.conf; the other tests write just the two properties
        // files.
        Files.copy(Paths.get(SHIPPED_CONF, "persistkv.conf"), base.resolve("conf/persistkv.conf"));
        Process monitor = start(base, "primary", "127.0.0.3", port, ETCD_SERVERS);
        try {
            // statusFromListener returns null while the listener is not yet up, so early polls
            // just fail and retry.
            assertTrue(waitFor(() -> "running".equals(statusFromListener(port))), log(base));
            String out = log(base);
            int ready = out.indexOf("Monitor init ok.");
            // Requires the init line to be present and the running line to come after it, checking
            // the order of startup steps.
            assertTrue(ready > 0 && out.indexOf("Monitor status is set as running.") > ready, out);
            assertEquals("127.0.0.3:" + port, AamEtcdTestSupport.get("/monitor/cluster/primary"));
            assertEquals("10", AamEtcdTestSupport.get("/monitor/cluster/heartbeat_rate"));
        } finally {
            monitor.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
        }
    }

    @Test
    void startFailsWhenNoEtcdAnswers(@TempDir Path base) throws Exception {
        int closedPort;
        // A port just bound and released is expected to have no listener, so every etcd connection
        // attempt fails.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = free.getLocalPort();
        }
        Process monitor = start(base, "primary", "127.0.0.3", 0, "127.0.0.1:" + closedPort);
        // Waits up to 30 seconds for the child to exit on its own, then checks exit code 1 and the
        // logged error.
        assertTrue(monitor.waitFor(30, TimeUnit.SECONDS), log(base));
        assertEquals(1, monitor.exitValue());
        assertTrue(log(base).contains("etcd connection error"));
    }

    private static Process start(Path base, String role, String ip, int port, String etcdServers) throws IOException {
        Files.createDirectories(base.resolve("conf"));
        // Port 0 is written when the test does not read the listener.
        Files.writeString(base.resolve("conf/aam.properties"),
                "role=" + role + "\nip=" + ip + "\nport=" + port + "\n");
        Files.writeString(base.resolve("conf/etcdparams.properties"), "etcd.servers=" + etcdServers + "\n");
        ProcessBuilder builder = new ProcessBuilder(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dbase.dir=" + base,
                "-Dlog4j2.configurationFile=" + SHIPPED_CONF + "log4j2.xml",
                "-cp", System.getProperty("java.class.path"),
                AAMonitorService.class.getName());
        builder.environment().put("ETCD_ROOT", base.toString());
        // Merging stderr into the same file lets log() see every line the child prints.
        builder.redirectErrorStream(true).redirectOutput(logFile(base));
        return builder.start();
    }

    private static File logFile(Path base) {
        return base.resolve("monitor.log").toFile();
    }

    private static String log(Path base) {
        try {
            return Files.readString(logFile(base).toPath());
        } catch (IOException e) {
            // Returns an empty string while the file does not exist yet, so polls and assertion
            // messages do not throw.
            return "";
        }
    }

    private static String statusFromListener(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.3", port), 2000);
            socket.setSoTimeout(2000);
            return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))
                .readLine();
        } catch (IOException e) {
            return null;
        }
    }

    private static boolean waitFor(Check check) throws InterruptedException {
        // 60 tries with 500 ms sleeps give about 30 seconds before false is returned.
        for (int i = 0; i < 60; i++) {
            if (check.ok()) {
                return true;
            }
            Thread.sleep(500);
        }
        return false;
    }

    private interface Check {
        boolean ok();
    }
}
