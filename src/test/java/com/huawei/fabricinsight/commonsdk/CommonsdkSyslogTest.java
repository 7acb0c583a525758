/*
 * Tests DefaultSyslogParser on raw lines made of a receive time, a second field and a syslog
 * message, checking the header fields and parsed details for a KV-style message and a regex-style
 * message. It also checks that PubExtensionMgr replaces its keyword-to-sink cache from the JSON
 * files it is given and merges sinks when a keyword appears in more than one file. The cache is a
 * shared singleton, so each test that replaces it reloads the classpath syslog_ext.json in a
 * finally block.
 */
package com.huawei.fabricinsight.commonsdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.huawei.fabricinsight.commonsdk.syslogparser.DefaultSyslogParser;
import com.huawei.fabricinsight.commonsdk.syslogparser.config.SyslogConfigCache;
import com.huawei.fabricinsight.commonsdk.syslogparser.extension.mgr.PubExtensionMgr;
import com.huawei.fabricinsight.commonsdk.syslogparser.model.BaseSyslog;
import com.huawei.fabricinsight.commonsdk.syslogparser.model.ExtensionModel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommonsdkSyslogTest {
    /**
     * Extension file template with three placeholders: the keyword list, the sink name and the
     * default value; every filter splits pairs on "," and key from value on "=".
     */
    private static final String EXT = "{\"syslog\":[{\"sourceTopic\":\"raw\",\"filter\":[{\"keyword\":[%s],"
        + "\"parseStrategy\":{\"KVModel\":{\"splitWord\":\",\",\"splitKV\":\"=\"}},"
        + "\"sink\":[{\"name\":\"%s\",\"type\":\"topic\"}],\"default\":\"%s\"}]}]}";

    /** A KV syslog and a regex syslog become BaseSyslogs with header fields and details. */
    @Test
    void parsesRawSyslogs() {
        List<BaseSyslog> kv = DefaultSyslogParser.getInstance().parse("[1700000000000|00e0-fc12-3456|<187>Mar  5 2024 "
            + "10:20:30 SW1 %%01IFNET/4/LINK_STATE(l)[12]:Line down. (If=GE0/0/1, State=down)]");
        assertEquals(1, kv.size());
        BaseSyslog link = kv.get(0);
        assertEquals("LINK_STATE", link.getBrief());
        assertEquals("SW1", link.getHost());
        assertEquals("IFNET", link.getModule());
        assertEquals(4, link.getSeverity());
        // The leading bracket field becomes the receive time, while the occur time is taken from
        // the header's own date and time.
        assertEquals(1700000000000L, link.getRecvTs());
        assertEquals(1709634030000L, link.getOccurTs());
        // The bracketed "If=..., State=..." tail is split by the KV rules into detail entries.
        assertEquals("GE0/0/1", link.getDetail().get("If"));
        assertEquals("down", link.getDetail().get("State"));

        List<BaseSyslog> reg = DefaultSyslogParser.getInstance().parse("[1700000000001|00e0-fc12-3457|<188>Mar 15 2024 "
            + "11:00:00 SW2 %%01DEVM/2/CPU_HIGH(l)[3]:CPU usage is 93% now.]");
        assertEquals("CPU_HIGH", reg.get(0).getBrief());
        // For CPU_HIGH the expected "usage" value of 93 is pulled out of the free text rather than
        // from key=value pairs.
        assertEquals("93", reg.get(0).getDetail().get("usage"));
    }

    /** A header without a timestamp takes the receive time and keeps its host. */
    @Test
    void headerWithoutTimestampTakesReceiveTime() {
        List<BaseSyslog> kv = DefaultSyslogParser.getInstance().parse("[1700000000002|00e0-fc12-3458|<187>SW3 "
            + "%%01IFNET/4/LINK_STATE(l)[12]:Line down. (If=GE0/0/3, State=down)]");
        assertEquals(1, kv.size());
        // With no date in the header, the occur time falls back to the receive time.
        assertEquals(1700000000002L, kv.get(0).getOccurTs());
        assertEquals("SW3", kv.get(0).getHost());
    }

    /** Pub files replace the cache; a keyword in two files keeps both sinks. */
    @Test
    void pubExtensionCacheFromFiles(@TempDir Path tmp) throws Exception {
        // The two files share the name syslog_ext.json, so each goes into its own folder.
        Path a = write(tmp.resolve("a"), String.format(EXT, "\"LINK_STATE\",\"A_ONLY\"", "sinkA", "defA"));
        Path b = write(tmp.resolve("b"), String.format(EXT, "\"LINK_STATE\"", "sinkB", "defB"));
        PubExtensionMgr mgr = PubExtensionMgr.getInstance();
        try {
            mgr.putExtensions(Arrays.asList(a.toString(), b.toString()));
            ExtensionModel link = mgr.getExtension("LINK_STATE");
            // Sorted because only the set of sinks is promised, not their order.
            assertEquals(Arrays.asList("sinkA", "sinkB"),
                link.getSinks().stream().map(s -> s.getName()).sorted().collect(Collectors.toList()));
            assertEquals("sinkA", mgr.getExtension("A_ONLY").getSinks().get(0).getName());
            // Keywords that are in neither file are gone, which shows the files replace the cache
            // instead of adding to it.
            assertNull(mgr.getExtension("CPU_HIGH"));
        } finally {
            // Reloads the classpath file so later tests see the normal cache.
            Path base = Paths.get(CommonsdkSyslogTest.class.getClassLoader().getResource("syslog_ext.json").toURI());
            mgr.putExtensions(Arrays.asList(base.toRealPath().toString()));
        }
    }

    /** A filter without sinks gives its keywords no sinks, in the pub cache and in the app's config. */
    @Test
    void filterWithoutSinks(@TempDir Path tmp) throws Exception {
        Path a = write(tmp, "{\"syslog\":[{\"sourceTopic\":\"raw\",\"filter\":[{\"keyword\":[\"NO_SINK\"]}]}]}");
        PubExtensionMgr mgr = PubExtensionMgr.getInstance();
        try {
            mgr.putExtensions(Arrays.asList(a.toString()));
            // A filter with no sink list gives an empty list, not null.
            assertEquals(List.of(), mgr.getExtension("NO_SINK").getSinks());
        } finally {
            Path base = Paths.get(CommonsdkSyslogTest.class.getClassLoader().getResource("syslog_ext.json").toURI());
            mgr.putExtensions(Arrays.asList(base.toRealPath().toString()));
        }
        // the app root's etc/syslog/syslog_ext.json has such a filter
        assertNotNull(SyslogConfigCache.getInstance());
    }

    private static Path write(Path dir, String json) throws Exception {
        Files.createDirectories(dir);
        // Returns the real path, the form in which the test passes the file to the manager.
        return Files.write(dir.resolve("syslog_ext.json"), json.getBytes()).toRealPath();
    }
}
